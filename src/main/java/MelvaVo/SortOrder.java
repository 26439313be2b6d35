/*
 * Defines three named sort orders as commons-lang Enum constants whose toString is the name given
 * at construction.
 */
package MelvaVo;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.enums.EnumUtils;

public final class SortOrder
        extends org.apache.commons.lang.enums.Enum {
    public final String toString() {
        return super.getName();
    }

    /**
     * The class is resolved on the first call and cached in ViewerContext.sortOrderClass; later
     * calls reuse it.
     */
    public static Set getAll() {
        // Collects the enum constants of the looked-up class, in declaration order.
        return (new LinkedHashSet(EnumUtils.getEnumList((ViewerContext.sortOrderClass == null ? (ViewerContext.sortOrderClass = ViewerContext.resolveClass("MelvaVo.SortOrder")) : ViewerContext.sortOrderClass))));
    }

    /**
     * Private, so the three constants below are the only instances.
     */
    private SortOrder(String name) {
        super(name);
    }

    public static final SortOrder AUTOMATIC = new SortOrder("Automatic");
    public static final SortOrder ASCENDING = new SortOrder("Ascending");
    public static final SortOrder DESCENDING = new SortOrder("Descending");
}
