package GuiUtilities.Dialog;

public interface ProgressMeter
{
    /**
     * Does nothing; for callers that need a meter but display no progress.
     */
    public static final ProgressMeter NULL_PROGRESS_METER = new ProgressMeter()
    {
        public void advanceMeter(double fractionDone) {}
    };

    /**
     * advance the progress meter bar one step, fractionDone is a value between 0 and 1.
     *
     * @param fractionDone value between 0 and 1.
     */
    void advanceMeter(double fractionDone);
}
