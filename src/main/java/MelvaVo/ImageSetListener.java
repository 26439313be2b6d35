/*
 * Callbacks signalling that an image set view is ready or closed.
 */
package MelvaVo;

public interface ImageSetListener
{
    public abstract void onImageSetReady(ImageSetView view, FrameBuffer buffer);
    public abstract void onImageSetClosed();
}
