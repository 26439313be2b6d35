/*
 * Sole instance serves as the key for registering button groups with the viewer.
 */
package MelvaVo;

public final class ToolbarGroup
{
	public static final ToolbarGroup INSTANCE = new ToolbarGroup();

	private ToolbarGroup()
	{

	}
}
