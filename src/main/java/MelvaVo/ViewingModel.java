package MelvaVo;

/**
 * Gives access to the MouseTool2 used as the layout target.
 */
public interface ViewingModel {
    MouseTool2 getLayoutTarget();
}
