/*
 * Builds a menu item bound to itself, so choosing it runs actionPerformed, which closes everything
 * in the window the event came from. The close has to pass two checks in order: a yes/no dialog,
 * then the window's own question. Declining either one leaves the window unchanged.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * The File menu's close-all command of a viewer window: after the user confirms, every study and
 * series shown in the window is closed.
 */
public final class CloseAllAction extends ActionCallback
{
    public final ToolMenuItem menuItem;
    private final String title;
    private final String question;
    private final String cancelText;

    public CloseAllAction(final String title, final String question, final String cancelText)
    {
        this.title = title;
        this.question = question;
        this.cancelText = cancelText;
        this.menuItem = new ToolMenuItem(ProductInfo.CLOSE_ALL_COMMAND, title, null, 0, this);
    }

    public final void setEnabled(final boolean enabled)
    {
        menuItem.setEnabled(enabled);
    }

    public final void actionPerformed(final ActionEvent event)
    {
        final ViewerWindow window = EventUtil.findWindow(event);
        if (window == null)
        {
            // Without a window there is nothing to close, so the event is rejected outright
            // instead of being ignored.
            throw new IllegalStateException("Failed to obtain a ViewingFrame from event " + event);
        }
        if (MultiMonitorOptionDialog.showConfirmDialog(window, question, title,
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        {
            return;
        }
        // After the user says yes, the window can still stop the close: QUESTIONS_CANCEL returns
        // before any series is closed.
        if (window.askQuestion(cancelText) == QuestionResult.QUESTIONS_CANCEL)
        {
            return;
        }
        window.closeAllSeries();
        window.refresh();
    }
}
