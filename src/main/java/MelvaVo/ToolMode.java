/*
 * Named tool modes; each constructor registers its instance under its string value, so fromString
 * returns that instance, or null for an unknown id.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public final class ToolMode
{
    private ToolMode(String value)
    {
        this.value = value;
        registry.put(value, this);
    }

    public String toString()
    {
        return this.value;
    }

    public String getValue()
    {
        return this.value;
    }

    public static ToolMode fromString(String id)
    {
        return (ToolMode) registry.get(id);
    }

    public String value;

    /**
     * The registry is declared before the constants, so it exists when their constructors call
     * put.
     */
    private static Map registry = new HashMap();

    public static final ToolMode CURSOR_3D = new ToolMode("3D-CURSOR");
    public static final ToolMode LINKED_STACKING = new ToolMode("LINKED-STACKING");
}
