package MelvaVo;

/**
 * A tool that takes over the viewer's mouse while it is active.
 */
public interface CustomTool {
    /** Starts the tool; returns whether it started. */
    boolean start();

    /**
     * Ends the tool, giving the mouse back to the viewer.
     */
    void stop();
}
