package MelvaVo;

public class SettingsPage {
}
