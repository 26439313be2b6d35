package MelvaVo;

/**
 * A change of the data sources (ModelSyncListener refreshes its table on it), with nothing added beyond the superclass behaviour.
 */
public final class ViewSettingsPanel extends DataSourceChangeEvent
{
	public ViewSettingsPanel(DataSourceManager source)
	{
		super(source);
	}
}
