package MelvaVo;

public class CleanupTask
{
}
