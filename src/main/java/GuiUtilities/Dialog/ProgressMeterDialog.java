/*
 * A determinate variant of ProgressDialog that shows a message with a percentage and takes
 * progress updates through ProgressMeter. A WorkerController can be attached later with
 * setCancellable; a Cancel press made before that is remembered and replayed when the controller
 * arrives.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Worker.WorkerController;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressMeterDialog extends ProgressDialog implements ProgressMeter
{
    /**
     * Set inside createProgressBar during the superclass constructor; these fields have no
     * initializers, so those values are not overwritten afterwards.
     */
    private JProgressBar mProgressBar;
    private WorkerController mController;
    private boolean isCancelled;
    private String mActionMessage;

    public ProgressMeterDialog(Window owner, ImageIcon icon, String progressionMessage)
    {
        super(owner, icon, progressionMessage);
    }

    protected JProgressBar createProgressBar(String progressionStatus)
    {
        mActionMessage = progressionStatus;
        JProgressBar progressBar = new JProgressBar();
        progressBar.setEnabled(true);
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(false);
        progressBar.setBorderPainted(true);
        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
        progressBar.setString(getProgressString(0));
        progressBar.setValue(0);

        mProgressBar = progressBar;
        return progressBar;
    }

    protected String getProgressString(int fractionDone)
    {
        return new StringBuffer().append(mActionMessage).append(" (").append(fractionDone).append("%)").toString();
    }

    public void setCancellable(WorkerController controller)
    {
        mController = controller;
        // Replays a Cancel press that came before any controller was attached.
        if(isCancelled) //if the cancel button has already been pressed
            mController.cancel();
    }

    protected void cancel()
    {
        isCancelled = true;
        if(mController != null) //if we are running and cancel was pressed
            mController.cancel();
        //else nothing, the value has been backed up
    }

    public void advanceMeter(final double fractionDone)
    {
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                // Runs on the event thread through invokeLater, so worker threads may call
                // advanceMeter; 0.456 truncates to 45 and is shown as "message (45%)".
                int progression = (int)(fractionDone * 100);
                mProgressBar.setValue(progression);
                mProgressBar.setString(getProgressString(progression)); //show the actionMessage (Progression %)
            }
        });
    }
}
