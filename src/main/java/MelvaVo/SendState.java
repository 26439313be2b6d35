package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * The state of a series queued for sending (see OutgoingSeries). It is stored in the database by
 * name and read back with EnumUtils.getEnum(SendState.class, name).
 */
public abstract class SendState extends Enum
{
    protected SendState(String name)
    {
        super(name);
    }

    /**
     * Each state is an anonymous subclass; all of them are registered under this class.
     */
    public final Class getEnumClass()
    {
        // Without this, an anonymous subclass would be its own enum class, and the lookup by name
        // would miss it.
        return SendState.class;
    }
}
