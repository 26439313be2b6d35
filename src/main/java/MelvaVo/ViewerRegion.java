package MelvaVo;

/**
 * A part of a viewer frame that extensions may decorate with their own components.
 */
public interface ViewerRegion
{
}
