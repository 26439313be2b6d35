package MelvaVo;

public class MultiUserPanel {
}
