package MelvaVo;

public class AboutDialog {
}
