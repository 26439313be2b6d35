package MelvaVo;

public class ReleaseNotesDialog {
}
