package MelvaVo;

/**
 * Marker type taken by the listener constructors used by {@link PromedicusActions}.
 */
public final class PromedicusActionsAccess
{
}
