package MelvaVo;

public class EditorSettings {
}
