package MelvaVo;

/**
 * Told when an image loader is done; run as the loader's cleanup task.
 */
public abstract class LoadCompleteCallback extends CleanupTask
{
    public abstract void onComplete();

    /**
     * This method is final, so subclasses hook in only through onComplete.
     */
    public final void run()
    {
        onComplete();
    }
}
