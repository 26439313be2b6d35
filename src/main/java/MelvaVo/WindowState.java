package MelvaVo;

public class WindowState {
}
