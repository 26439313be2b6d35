/*
 * A Swing panel with one string-painted progress bar whose text is the current message followed by
 * the value in parentheses. The setters route their work through invokeNowOrLater, so the bar and
 * text change on the event thread. startProgress sets the value to 0, shows the bar and calls
 * start on each registered Startable. finishProgress hands off to Finisher, which fills the bar,
 * hides it and calls stop on each listener. The static helpers let Finisher and other classes
 * reach private state.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class ProgressPanel2 extends JPanel implements ProgressDisplay {
    private JProgressBar progressBar;
    private String text = "";
    /**
     * Startables told when progress starts and completes. They are kept in registration order, and
     * adding the same one twice notifies it twice.
     */
    private List listeners = new ArrayList();

    public ProgressPanel2(int minimum, int maximum) {
        this.progressBar = new JProgressBar(minimum, maximum);
        this.progressBar.setStringPainted(true);
        this.setLayout(new GridBagLayout());
        // The bar sits in a single grid cell anchored south. It stretches horizontally only, with
        // 10-pixel insets on every side.
        this.add(this.progressBar, (new GridBagBuilder()).setLocation(0, 0).setAnchor(GridBagConstraints.SOUTH).setFill(GridBagConstraints.HORIZONTAL, 1.0D, 0.0D).setInsets(10, 10, 10, 10).setSize(1, 1).getConstraints());
        // Minimum and preferred sizes are pinned to the bar's preferred size, so the layout keeps
        // room for the bar.
        this.progressBar.setMinimumSize(this.progressBar.getPreferredSize());
        this.setPreferredSize(this.progressBar.getPreferredSize());
    }

    public final void setMessage(final String message) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public final void run() {
                // A null message is stored as empty text, so the label never reads "null".
                ProgressPanel2.this.text = message == null ? "" : message;
                ProgressPanel2.this.updateLabel();
            }
        });
    }

    public final void setProgress(final int progress) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public final void run() {
                ProgressPanel2.this.progressBar.setValue(progress);
                ProgressPanel2.this.updateLabel();
            }
        });
    }

    public final void setBarVisible(final boolean isBarVisible) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            private ProgressPanel2 progressPanel;

            public final void run() {
            }
        });
        this.progressBar.setVisible(isBarVisible);
    }

    public final void startProgress() {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public final void run() {
                ProgressPanel2.this.setProgress(0);
                ProgressPanel2.this.setBarVisible(true);
                ProgressPanel2.this.notifyStarted();
            }
        });
    }

    public final void finishProgress() {
        EventQueueUtilities.invokeNowOrLater(new Finisher(this));
    }

    public final void addListener(Startable listener) {
        this.listeners.add(listener);
    }

    private void removeListener(Startable listener) {
        this.listeners.remove(listener);
    }

    private void notifyCompleted() {
        Iterator iter = this.listeners.iterator();

        while (iter.hasNext()) {
            Startable listener = (Startable) iter.next();
            listener.stop();
        }

    }

    private void updateLabel() {
        // With text "Loading" and value 40, the bar shows "Loading(40%)". The raw value is printed
        // as a percent whatever minimum and maximum the constructor was given.
        this.progressBar.setString(this.text + "(" + this.progressBar.getValue() + "%)");
    }

    private void notifyStarted() {
        Iterator iter = this.listeners.iterator();

        while (iter.hasNext()) {
            Startable listener = (Startable) iter.next();
            listener.start();
        }
    }

    public static String setMessageText(ProgressPanel2 d, String messageText) {
        // Sets the text without redrawing the label and without going through the event thread.
        // Call refreshLabel to show it.
        return d.text = messageText;
    }

    public static void refreshLabel(ProgressPanel2 d) {
        d.updateLabel();
    }

    public static JProgressBar getProgressBar(ProgressPanel2 d) {
        return d.progressBar;
    }

    public static void notifyCompletedFor(ProgressPanel2 d) {
        d.notifyCompleted();
    }

    public static void notifyStartedFor(ProgressPanel2 d) {
        d.notifyStarted();
    }
}
