package MelvaVo;

public class PreferenceXmlEditorDialog {
}
