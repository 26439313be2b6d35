package MelvaVo;

/**
 * Gives access to the MouseButtonTools used as the layout target.
 */
public interface ViewingModel {
    MouseButtonTools getLayoutTarget();
}
