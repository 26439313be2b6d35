package MelvaVo;

/**
 * A display of the progress of a task: a message and a bar from its minimum to its maximum.
 */
public interface ProgressDisplay {
    void setMessage(String message);

    /**
     * Moves the bar; the value lies between its minimum and maximum.
     */
    void setProgress(int progress);

    void setBarVisible(boolean isBarVisible);

    void startProgress();

    void finishProgress();
}
