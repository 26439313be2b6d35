/*
 * Animates one table row opening or closing by changing its height a step at a time on a Swing
 * timer that fires every 10 ms. The row is found again by its key through the SourceTableModel at
 * each step, so moved rows are still tracked. startAnimation sets the starting height and starts
 * the timer. Each tick grows or shrinks the row, and stopAnimation stops the timer and runs the
 * finish callback.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public final class RowHeightAnimator {

    private static final int TIMER_DELAY_MS = 10;
    private static final int STEP_DIVISOR = 8;
    private int currentHeight;
    private int targetHeight;
    private Timer timer;
    private int stepSize;
    private DataSourceTable table;
    private Object rowKey;
    private VisibilityState scrollType;
    private Runnable onFinished;
    private ActionListener timerListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            onTimer();
        }
    };

    public RowHeightAnimator(VisibilityState scrollType, Object rowKey, DataSourceTable table, Runnable onFinished) {
        this.rowKey = rowKey;
        this.timer = new Timer(TIMER_DELAY_MS, timerListener);
        this.table = table;
        this.onFinished = onFinished;
        this.scrollType = scrollType;
        // The target is the height computed for column 0 at construction time, and it also fixes
        // the step size used for both directions.
        targetHeight = this.table.computeRowHeight(getRowIndex(), 0);
        // Each tick moves an eighth of the target, so a 64 pixel row grows in 8 ticks of 10 ms; a
        // target under 8 moves by 1 pixel per tick.
        stepSize = Math.max(1, targetHeight / STEP_DIVISOR);
    }

    public synchronized final void startAnimation() {
        if
             (scrollType.equals(VisibilityState.SHOW)) {
            currentHeight = 1; //Don't start the height at 0.
        } else if (scrollType.equals(VisibilityState.HIDE)) {
            // HIDE starts from the row's current height. For any other type currentHeight is left
            // unchanged, and the first tick throws.
            currentHeight = table.getRowHeight(getRowIndex());
        }
        table.setRowHeight(getRowIndex(), currentHeight);
        timer.start();
    }

    private int getRowIndex() {
        SourceTableModel model = (SourceTableModel) table.getModel();

        return model.indexOf(rowKey);
    }

    public synchronized final void stopAnimation() {
        if (!timer.isRunning()) {
            return;
        }
        // Because of the isRunning guard above, a second stop call returns early, so onFinished
        // runs at most once per started animation.
        timer.stop();
        if (onFinished != null) {
            onFinished.run();
        }
    }

    private synchronized void onTimer() {
        // Ticks already queued before the timer stopped are ignored here.
        if (!timer.isRunning()) {
            return;
        }

        if (scrollType.equals(VisibilityState.SHOW)) {
            growStep();
        } else if (scrollType.equals(VisibilityState.HIDE)) {
            shrinkStep();
        } else {
            throw new IllegalArgumentException("Unknown scrolling type. No table animation.");
        }
    }

    private void shrinkStep() {
        currentHeight -= stepSize;
        // Example with a target of 64 (step 8), shrinking from 40: the heights set are 32, 24, 16
        // and 8, then 0 stops the animation, leaving the row at 8.
        if (currentHeight <= 1) { //Keep from setting the height at 0.
            stopAnimation();
            return;
        }
        // The height changes only while the column-0 cell holds a ComponentEditorHost; otherwise
        // the step still counts without resizing the row.
        if (table.getValueAt(getRowIndex(), 0) instanceof ComponentEditorHost) {
            table.setRowHeight(getRowIndex(), currentHeight);
        }
    }

    private void growStep() {
        currentHeight += stepSize;
        if (currentHeight >= targetHeight) {
            // On finishing, the height is recomputed rather than reusing targetHeight. Example
            // with a target of 64 and a step of 8: the heights set are 1, 9, 17 and so on up to
            // 57; the next value, 65, ends the animation with the fresh computed height.
            table.setRowHeight(getRowIndex(), table.computeRowHeight(getRowIndex(), 0));
            stopAnimation();
            return;
        }
        if (table.getValueAt(getRowIndex(), 0) instanceof ComponentEditorHost) {
            table.setRowHeight(getRowIndex(), currentHeight);
        }
    }

}
