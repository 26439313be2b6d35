package MelvaVo;

public class TaskManagerController {
}
