package MelvaVo;

public class StatusBarToggleListener {
}
