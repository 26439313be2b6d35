package MelvaVo;

/**
 * Work an image loader runs when it stops, to free what it kept on disk or in memory.
 */
public abstract class CleanupTask implements Runnable
{
}
