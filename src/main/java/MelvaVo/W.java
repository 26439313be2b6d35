package MelvaVo;

import java.util.EventObject;

/**
 * A stage reached by the licence check; the source is the licence manager checking.
 */
public class W extends EventObject
{
    /** The stage reached; null only in a listener's starting state. */
    public final LicenseCheckStage stage;

    /**
     * The source must not be null, because EventObject rejects a null source.
     */
    public W(final Object source, final LicenseCheckStage stage)
    {
        super(source);
        this.stage = stage;
    }
}
