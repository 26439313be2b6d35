/*
 * Completes a ProgressPanel2. It sets the bar to 100, then on the Swing event thread waits 120
 * milliseconds, hides the bar and calls stop on the panel's listeners. An interrupt only ends the
 * wait early.
 */
package MelvaVo;

import javax.swing.SwingUtilities;

public final class Finisher implements Runnable {
    private final ProgressPanel2 panel;

    public Finisher(ProgressPanel2 d) {
        this.panel = d;
    }

    public final void run() {
        this.panel.setProgress(100);
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                try {
                    Thread.sleep(120L);
                } catch (InterruptedException e) {
                }

                Finisher.this.panel.setBarVisible(false);
                ProgressPanel2.notifyCompletedFor(Finisher.this.panel);
            }
        });
    }

    public static ProgressPanel2 getPanel(Finisher o) {
        return o.panel;
    }
}
