package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

/**
 * Wraps a delegate progress meter and aggregates multiple steps into a
 * normalized reporting percentage.
 */
public final class ProgressAggregator {
    private ProgressMeter meter;

    private double totalWork;

    private double completedWork;

    private double currentWeight;

    private int stepIndex;

    public ProgressAggregator(ProgressMeter meter, double totalWork) {
        this.meter = meter;
        this.totalWork = totalWork;
        this.completedWork = 0.0d;
        this.currentWeight = 0.0d;
        this.stepIndex = 0;
    }

    /**
     * Declares a new step for this progress aggregator. The progress
     * meter will interpret the percentage completed reported by the new
     * meter as applying to the new step only. The delegate meter will
     * report step completion as a percentage of the total work of this
     * aggregator.
     * 
     * @param workWeight the weight of this steps work. This value must be
     * consistent with the total work of this aggregator.
     * @return a new progress meter for the current step.
     */
    public final ProgressMeter nextStep(double workWeight) {
        completedWork += currentWeight;
        currentWeight = workWeight;
        ++stepIndex;
        reportProgress(0.0d);
        return createChildMeter();
    }

    /**
     * Reports the whole work as complete on the delegate meter.
     */
    public final void advance() {
        if (meter == null) {
            return;
        }
        meter.advanceMeter(1.0d);
    }

    private void reportProgress(double value) {
        if (meter == null) {
            return;
        }
        // With completed work 4, a weight of 6, value 0.5 and a total of 10, the meter shows 0.7.
        double progress = completedWork + value * currentWeight;
        meter.advanceMeter(progress / totalWork);
    }

    public final ProgressMeter createChildMeter() {
        // Each child meter remembers the step that created it. Once a later step has begun,
        // reports from older meters are ignored, so progress cannot jump backwards.
        return new ProgressMeter() {
            private int index = stepIndex;

            public final void advanceMeter(double percent) {
                if (index == stepIndex) {
                    reportProgress(percent);
                }
            }
        };
    }

    public static int getStepIndex(ProgressAggregator u) {
        return u.stepIndex;
    }

    public static void reportProgressFor(ProgressAggregator u, double value) {
        u.reportProgress(value);
    }
}
