package MelvaVo;

public class CloseWindowAction {
}
