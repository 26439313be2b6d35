package DataModels.UserModels;

import java.util.Date;

/**
 * An object that records when it was last modified and by what.
 */
public interface ModificationTracked
{
    /**
     * Time of the last change; getModifySource names what made that same change.
     */
    Date getModifyTime();

    void setModifyTime(Date modifyTime);

    /** Returns the name of the thing that last modified the object. */
    String getModifySource();

    void setModifySource(String modifySource);
}
