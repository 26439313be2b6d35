/*
 * Runs an asynchronous call behind a ProgressDialog and closes the dialog when the call reports
 * back. Each method shows the dialog first, then starts the call with a CallListenerWrapper around
 * the caller's listener, and returns the TaskController the call gives back. The wrapper hides or
 * disposes the dialog before delegating to its superclass. The cancellable form also lets the
 * Cancel button cancel that controller.
 */
package GuiUtilities.Dialog;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.ImageIcon;

public class ProgressDialogUtilities
{
    public static TaskController showCancellableProgressDialog(AsynchronousCallable asynchronousCallable,
                                                               Window parentWindow,
                                                               ImageIcon icon,
                                                               String progressionMessage,
                                                               CallListener listener)
    {
        return showCancellableProgressDialog(asynchronousCallable, parentWindow, icon, progressionMessage, null, listener);
    }

    public static TaskController showCancellableProgressDialog(AsynchronousCallable asynchronousCallable,
                                                               Window parentWindow,
                                                               ImageIcon icon,
                                                               String progressionMessage,
                                                               final Dimension prefferedSize,
                                                               CallListener listener)
    {
        // A one-slot array lets the anonymous dialog reach the controller; the slot is filled only
        // once call returns.
        final TaskController[] taskControllers = new TaskController[1]; //also final, nest awkwardly
        final ProgressDialog dialog = new ProgressDialog(parentWindow, icon, progressionMessage){
            public void cancel()
            {
                taskControllers[0].cancel();
            }

            public Dimension getPreferredSize()
            {
                // A null size keeps the dialog's default of 300 by 125.
                return prefferedSize != null ? prefferedSize : super.getPreferredSize();
            }
        };

        // Shown before the call starts, so the dialog is up even if the call reports back at once.
        dialog.show();
        taskControllers[0] = asynchronousCallable.call(new CallListenerWrapper(listener)
                    {
                        public void handleSuccess(Object result)
                        {
                            // Hiding fires the dialog's componentHidden listener, which re-enables
                            // the owner before the superclass handling runs.
                            dialog.hide();
                            super.handleSuccess(result);
                        }

                        public void handleException(Exception ex)
                        {
                            dialog.hide();
                            super.handleException(ex);
                        }

                        public void handleFinally()
                        {
                            // Hides only if success or failure handling has not already done so,
                            // then always disposes.
                            if(dialog.isShowing())
                                dialog.hide();
                            dialog.dispose();
                            super.handleFinally();
                        }
                    });

        // The same controller that the Cancel button cancels is handed back to the caller.
        return taskControllers[0];
    }

    public static TaskController showUnancellableProgressDialog(AsynchronousCallable asynchronousCallable,
                                                                Window parentWindow,
                                                                ImageIcon icon,
                                                                String progressionMessage,
                                                                CallListener listener)
    {
        final ProgressDialog dialog = ProgressDialog.createUncancellableProgressDialog(parentWindow, icon, progressionMessage);
        dialog.show();

        // Only handleFinally closes this dialog, hiding and then disposing it before delegating.
        return asynchronousCallable.call(new CallListenerWrapper(listener)
                    {
                        public void handleFinally()
                        {
                            dialog.hide();
                            dialog.dispose();
                            super.handleFinally();
                        }
                    });
    }
}
