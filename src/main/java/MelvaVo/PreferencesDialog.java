package MelvaVo;

public class PreferencesDialog {
}
