package MelvaVo;

/**
 * Eight fixed instances with no state; the private constructor allows no others, so they are
 * compared by identity.
 */
public final class ToolBarContext
{
    public static final ToolBarContext STATE_1;
    public static final ToolBarContext STATE_2;
    public static final ToolBarContext STATE_3;
    public static final ToolBarContext STATE_4;
    public static final ToolBarContext STATE_5;
    public static final ToolBarContext STATE_6;
    public static final ToolBarContext STATE_7;
    public static final ToolBarContext STATE_8;

    private ToolBarContext()
    {
        super();
    }

    static
    {
    	STATE_1 = new ToolBarContext();
        STATE_2 = new ToolBarContext();
        STATE_3 = new ToolBarContext();
        STATE_4 = new ToolBarContext();
        STATE_5 = new ToolBarContext();
        STATE_6 = new ToolBarContext();
        STATE_7 = new ToolBarContext();
        STATE_8 = new ToolBarContext();
    }
}
