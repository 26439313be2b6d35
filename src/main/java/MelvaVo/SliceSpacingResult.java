package MelvaVo;

/**
 * How the image grids of a run lie in space, as classified by {@link SliceSpacing}.
 */
public final class SliceSpacingResult
{
    /** Parallel grids, each one spacing step from the one before. */
    public static final SliceSpacingResult UNIFORM = new SliceSpacingResult("uniform");
    /** Parallel grids whose steps differ. */
    public static final SliceSpacingResult IRREGULAR = new SliceSpacingResult("irregular");
    /** Grids that are not parallel, or fewer than two. */
    public static final SliceSpacingResult NOT_A_STACK = new SliceSpacingResult("not a stack");

    private final String name;

    /**
     * Private, so the three constants are the only instances and can be compared with ==.
     */
    private SliceSpacingResult(String name)
    {
        this.name = name;
    }

    public final String toString()
    {
        return name;
    }
}
