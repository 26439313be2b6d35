/*
 * View action named "Orthogonal MPR" that always reports inactive. It adds a toolbar contribution
 * only to ViewerWindow sessions and returns null for others.
 */
package MelvaVo;

public final class OrthogonalMprType extends ViewAction
{
	public final boolean isActive()
	{
		return false;
	}

	public final ViewerExtension createComponent(SessionFrame viewer)
	{
		if (viewer instanceof ViewerWindow)
		{
			return new ToolbarContribution((ViewerWindow) viewer);
		}
		return null;
	}

	public final String getName()
	{
		return "Orthogonal MPR";
	}
}
