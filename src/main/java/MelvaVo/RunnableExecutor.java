package MelvaVo;

/**
 * Runs commands at once, on the calling thread, so that the caller can read their outcome when
 * execute returns.
 */
public class RunnableExecutor
{
    public void execute(Runnable command)
    {
        // Exceptions from the command reach the caller of execute.
        command.run();
    }
}
