package MelvaVo;

/**
 * This ViewAction is responsible for the creation of the measurement tools.
 */
final public class MeasurementToolSet extends ViewAction
{
    /**
     * @see ViewAction#isActive
     */
    public final boolean isActive()
    {
        // Always inactive.
        return false;
    }

	/**
	 * Returns null for frames that are not BaseViewerFrame, so callers must allow null.
	 */
	public final ViewerExtension createComponent(final SessionFrame viewerFrame)
	{
		// only BaseViewerFrames are supported
		if (!(viewerFrame instanceof BaseViewerFrame))
		{
			return null;
		}
		return new MeasurementToolsExtension((BaseViewerFrame) viewerFrame);
	}

	public final String getName()
	{
		return "Measurement Tools";
	}
}
