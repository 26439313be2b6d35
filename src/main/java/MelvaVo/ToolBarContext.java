package MelvaVo;

/**
 * The places on the viewer's tool bar where extensions add their groups of buttons, in their
 * left-to-right order. Eight fixed instances with no state; the private constructor allows no
 * others, so they are compared by identity.
 */
public final class ToolBarContext
{
    public static final ToolBarContext START;
    public static final ToolBarContext AFTER_START;
    public static final ToolBarContext PRIMARY;
    public static final ToolBarContext LINKING;
    public static final ToolBarContext SECONDARY;
    public static final ToolBarContext AFTER_LINKING;
    public static final ToolBarContext AFTER_LAYOUT;
    public static final ToolBarContext END;

    private ToolBarContext()
    {
        super();
    }

    static
    {
    	START = new ToolBarContext();
        AFTER_START = new ToolBarContext();
        PRIMARY = new ToolBarContext();
        LINKING = new ToolBarContext();
        SECONDARY = new ToolBarContext();
        AFTER_LINKING = new ToolBarContext();
        AFTER_LAYOUT = new ToolBarContext();
        END = new ToolBarContext();
    }
}
