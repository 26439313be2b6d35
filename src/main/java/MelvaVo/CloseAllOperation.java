/*
 * Supplies the parts of a close-all command for one viewer window: a confirmation action with its
 * prompt texts, a close-window action and the default patient menu, and it keys each series by the
 * patient id of its storage.
 */
package MelvaVo;

public class CloseAllOperation extends ViewerComponentBase
{
	private final ViewerWindowAccess context;

	public CloseAllOperation(ViewerWindowAccess context)
	{
		this.context = context;
	}

	public final ViewerWindowAccess getViewerModel()
	{
		return this.context;
	}

	public final CloseAllAction createDisplayState()
	{
		return new CloseAllAction("Close All Studies and Series",
			"Close all studies and series?", "Cancel Close All");
	}

	public NewWindowAction createLayoutState()
	{
		return new CloseWindowAction();
	}

	public final MenuContributor createProtocolState()
	{
		return PatientMenuBuilder.createDefault();
	}

	public final String getImageKey(DicomSeries series)
	{
		return series.getStorage().patientId;
	}


}
