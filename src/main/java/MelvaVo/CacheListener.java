package MelvaVo;

/**
 * Told when an image cache has finished its work.
 */
public interface CacheListener
{
    void onComplete();
}
