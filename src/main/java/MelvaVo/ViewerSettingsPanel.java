package MelvaVo;

public class ViewerSettingsPanel
{
}
