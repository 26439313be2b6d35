package MelvaVo;

import java.util.EventObject;

/**
 * Carries the old and new window state with the flag that belongs to each.
 */
public class ValueChangeEvent extends EventObject
{
    private WindowState oldValue;

    public WindowState newValue;

    private boolean oldFlag;

    public boolean newFlag;

    public ValueChangeEvent(ViewerWindow source, WindowState oldValue, boolean oldFlag, WindowState newValue, boolean flag)
    {
        super(source);
        this.oldValue = oldValue;
        this.oldFlag = oldFlag;
        this.newValue = newValue;
        newFlag = flag;
    }

    // override
    public String toString()
    {
        return new StringBuffer().append(getClass().getName()).append("@").append(hashCode()).append(": ")
                .append(oldValue).append(" -> ").append(newValue).toString();
    }

    public final WindowState getNewValue()
    {
        return newValue;
    }

    public final WindowState getOldValue()
    {
        return oldValue;
    }

    public final boolean isNewFlag()
    {
        return newFlag;
    }

    public final boolean isOldFlag()
    {
        return oldFlag;
    }
}
