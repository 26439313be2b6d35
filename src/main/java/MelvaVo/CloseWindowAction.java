package MelvaVo;

/**
 * The window action of an ordinary viewing frame: a new window is one more viewing frame of the
 * session, and closing a frame (once confirmed) disposes of it.
 */
public final class CloseWindowAction extends NewWindowAction
{
    public final ViewerWindow resolveViewingFrame(final ViewerSession session)
    {
        return session.getLayoutManager().getNewViewer();
    }

    public final int getWindowLimit()
    {
        // A session may open any number of ordinary viewing frames.
        return Integer.MAX_VALUE;
    }

    public final void openViewingFrame(final ViewerWindow window)
    {
        window.close();
    }
}
