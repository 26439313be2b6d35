package MelvaVo;

/**
 * Base of what a viewer window is opened for: it knows its window and makes the close action, the
 * window action and the menu contributor that the window's controls show.
 */
public abstract class ViewerComponentBase implements ViewerModelHolder, Refreshable
{
    public ViewerWindow viewer;

    public void setViewer(ViewerWindow viewer)
    {
        this.viewer = viewer;
    }

    public final ViewerWindow getLoadableViewer()
    {
        return viewer;
    }

    public abstract CloseAllAction createDisplayState();

    public abstract NewWindowAction createLayoutState();

    public abstract MenuContributor createProtocolState();

    /**
     * Each getter calls its factory method again and caches nothing. Note that getDisplayModel
     * returns createLayoutState's result and getSeriesSetModel returns createDisplayState's.
     */
    public final NewWindowAction getDisplayModel()
    {
        return createLayoutState();
    }

    public final CloseAllAction getSeriesSetModel()
    {
        return createDisplayState();
    }

    public final MenuContributor getStudyModel()
    {
        return createProtocolState();
    }

    /**
     * Redisplays the window's models after a change.
     */
    public void refresh()
    {
        // Before setViewer has been called, this does nothing.
        if (viewer != null) {
            viewer.refresh();
        }
    }
}
