/*
 * A view action with no component that, on each context change in a BaseViewerFrame, marks that
 * frame's main controller's study as viewed.
 */
package MelvaVo;

public final class StudyViewedStatus extends ViewAction
{
	public String getName()
	{
		return "Study Viewed Status";
	}

	public boolean isActive()
	{
		return false;
	}

	public ViewerExtension createComponent(SessionFrame frame)
	{
		return null;
	}

	public void onContextChanged(SessionFrame frame)
	{
		if (frame instanceof BaseViewerFrame)
		{
			((BaseViewerFrame) frame).mainController.studyViewed = true;
		}
	}
}
