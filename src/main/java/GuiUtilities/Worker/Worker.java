package GuiUtilities.Worker;

/**
 * A piece of work run in the background by a WorkerController: call() runs
 * off the event thread, and exactly one of the handlers is then called in the
 * event thread with the outcome.
 */
public interface Worker
{
	/**
	 * Does the work; runs outside the event thread.
	 *
	 * @return the result handed to handleSuccess
	 */
	Object call() throws Exception;

	/**
	 * Called when the work was cancelled.
	 */
	void handleCancel();

	/**
	 * Called with the result of call() when it finished normally.
	 */
	void handleSuccess(Object result);

	/**
	 * Called with the exception that call() threw.
	 */
	void handleException(Exception exception);
}
