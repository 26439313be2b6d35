/*
 * Event from a ViewerWindow that carries an old and a new LinkingMode plus an old and a new
 * boolean flag. The new pair is held in public, mutable fields and the old pair in private fields.
 */
package MelvaVo;

import java.util.EventObject;

public class ValueChangeEvent extends EventObject
{
    private LinkingMode oldValue;

    public LinkingMode newValue;

    private boolean oldFlag;

    public boolean newFlag;

    public ValueChangeEvent(ViewerWindow source, LinkingMode oldValue, boolean oldFlag, LinkingMode newValue, boolean newFlag)
    {
        super(source);
        this.oldValue = oldValue;
        this.oldFlag = oldFlag;
        this.newValue = newValue;
        this.newFlag = newFlag;
    }

    // override
    public String toString()
    {
        // The text is the class name, "@", the hash code, then the old and new modes joined by "
        // -> "; the flags are left out.
        return new StringBuffer().append(getClass().getName()).append("@").append(hashCode()).append(": ")
                .append(oldValue).append(" -> ").append(newValue).toString();
    }

    public final LinkingMode getNewValue()
    {
        return newValue;
    }

    public final LinkingMode getOldValue()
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
