package MelvaVo;

/**
 * Gives the viewing window that a load request goes to (SeriesLocator.selectByLoadType): a new
 * one, the primary one, or the default one (the current one, made on first request).
 */
public interface ViewingFrameProvider
{
    /** A new viewing window, registered and shown. */
    ViewerWindow createViewingFrame();

    /** The window that LOAD_IN_PRIMARY loads into. */
    ViewerWindow getPrimaryWindow();

    /** The default window: the current one, made on first request. */
    ViewerWindow getViewingFrame();
}
