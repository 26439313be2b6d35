package MelvaVo;

public class MultiMonitorAction {
}
