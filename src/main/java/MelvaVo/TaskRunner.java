package MelvaVo;

public class TaskRunner
{
}
