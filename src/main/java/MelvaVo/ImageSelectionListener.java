package MelvaVo;

/**
 * Notifies user that the given image in the viewer (represented by this listener) has been selected
 * for mouse events.
 */
public interface ImageSelectionListener extends ViewRegion {
    /**
     * Called with the frame whose image became the target of mouse events.
     */
    void onSelect(SessionFrame frame);
    void onDeselect(SessionFrame frame);
}
