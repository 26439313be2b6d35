package MelvaVo;

public class CloseAllAction {
}
