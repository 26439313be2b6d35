package MelvaVo;

/**
 * The state of a series view: its description, its layout state, the layout item selected in it,
 * and whether it is active and visible.
 */
public interface ViewerState
{
    SeriesViewDescription getViewerContext();

    SeriesViewState getLayoutState();

    ViewLayout getSelectedItem();

    void setSelectedItem(ViewLayout item);

    /**
     * Active and visible are separate flags, each with its own setter and getter.
     */
    void setActive(boolean active);

    boolean isActive();

    boolean isVisible();

    void setVisible(boolean visible);
}
