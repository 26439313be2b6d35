package MelvaVo;

/**
 * Told when a control is enabled or disabled.
 */
public interface EnableListener
{
    /**
     * Called with true when the control becomes enabled, false when it is disabled.
     */
    void setEnabled(boolean enabled);
}
