package MelvaVo;

/**
 * Options panel with nothing added beyond the superclass behaviour.
 */
public final class ViewSettingsPanel extends OptionsPanel
{
	public ViewSettingsPanel(DataSourceManager source)
	{
		super(source);
	}
}
