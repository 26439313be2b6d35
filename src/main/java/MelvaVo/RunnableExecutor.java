package MelvaVo;

public class RunnableExecutor
{
}
