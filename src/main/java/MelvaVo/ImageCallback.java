package MelvaVo;

/**
 * What an image loader for temporary files runs when it is done with them.
 */
public abstract class ImageCallback extends CleanupTask
{
}
