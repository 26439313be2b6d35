package MelvaVo;

/**
 * A handle of an annotation that the mouse can drag (an end point, a corner, the outline...).
 * Handles are compared by identity; each belongs to a kind (itself a HandleType) that tells how
 * it is drawn and dragged.
 */
public class HandleType
{
    public static final HandleType POINT = new HandleType("point");
    /**
     * POINT_KIND and POINT are the same object, as are DEFAULT_GROUP and DEFAULT, so identity
     * checks treat each pair as one handle.
     */
    public static final HandleType POINT_KIND = POINT;
    public static final HandleType OUTLINE_KIND = new HandleType("outline");
    public static final HandleType DEFAULT = new HandleType("default");
    public static final HandleType DEFAULT_GROUP = DEFAULT;
    public static final HandleType EDGE = new HandleType("edge");
    public static final HandleType CORNER = new HandleType("corner");
    public static final HandleType CENTER = new HandleType("center");

    public final String name;
    public final HandleType kind;

    private HandleType(String name)
    {
        this.name = name;
        // A handle made by this constructor is its own kind.
        this.kind = this;
    }

    /**
     * The kind is kept exactly as given.
     */
    public HandleType(String name, HandleType kind)
    {
        this.name = name;
        this.kind = kind;
    }

    public final String getName()
    {
        return name;
    }

    public final HandleType getKind()
    {
        return kind;
    }

    public String toString()
    {
        return name;
    }
}
