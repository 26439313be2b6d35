package MelvaVo;

public class ProcessState
{
}
