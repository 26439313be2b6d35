package MelvaVo;

/**
 * A ThumbnailViewToggle whose thumbnail viewer is never visible.
 */
final public class FrameSettingsTool extends ThumbnailViewToggle
{
	/**
	 * @param viewerFrame the ViewerWindow of the thumbnail viewer.
	 */
	public FrameSettingsTool(final ViewerWindow viewerFrame)
	{
		super(viewerFrame);
	}

	/**
	 * Thumbnail Viewer visibility.
	 * @return false.
	 */
	public final boolean isThumbnailVisible()
	{
		return false;
	}
}
