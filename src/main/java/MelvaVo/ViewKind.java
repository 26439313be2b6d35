package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * What a view's detail panel shows.
 */
public final class ViewKind extends Enum
{
    /**
     * The name "beta" is what by-name lookups through the Enum base class match.
     */
    public static final ViewKind BETA = new ViewKind("beta");

    private ViewKind(String name)
    {
        super(name);
    }
}
