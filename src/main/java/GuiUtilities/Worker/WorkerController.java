/*
 * Adapts a Worker to a TaskController. start runs the worker's call through
 * CallableUtilities.execute with the event-thread invoker and routes the cancel, success and
 * exception callbacks back to the worker. The TaskController that execute returns then backs get,
 * isCancelled, isDone and cancel, and each of these throws IllegalStateException if called before
 * start. Every public method synchronizes on the controller.
 */
package GuiUtilities.Worker;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

/**
 * A TaskController for a Worker
 */
public class WorkerController implements TaskController
{
	private final Worker mWorker;
	/**
	 * Null until start assigns the handle returned by execute.
	 */
	private TaskController mTaskController;

	private boolean mStarted = false;

	/**
	 * @param worker The worker representing the task
	 */
	public WorkerController(Worker worker)
	{
		mWorker = worker;
	}

	public synchronized void start()
	{
		mTaskController = CallableUtilities.execute(new Callable()
		{
			public Object call() throws Exception
			{
				return mWorker.call();
			}
		}, new CallAdapter()
		{
			@Override
			public void handleCancel() 
			{
				mWorker.handleCancel();
			}

			public void handleSuccess(Object result)
			{
				mWorker.handleSuccess(result);
			}
			
			@Override
			public void handleException(Exception exception) 
			{
				mWorker.handleException(exception);
			}
		}, Invoker.EVENT_THREAD_INVOKER);
		// Set only after mTaskController is assigned, so a true flag means the delegate exists.
		mStarted = true;
	}
	
	public synchronized Object get() throws ExecutionException, InterruptedException
	{
		checkIfStarted();
		// The lock is held while waiting, so if the delegate's get blocks, cancel and the status
		// checks from other threads wait until it returns.
		return mTaskController.get();
	}

	public synchronized boolean isCancelled()
	{
		checkIfStarted();
		return mTaskController.isCancelled();
	}

	public synchronized boolean isDone()
	{
		checkIfStarted();
		return mTaskController.isDone();
	}

	public synchronized void cancel()
	{
		checkIfStarted();
		mTaskController.cancel();
	}
	
	private void checkIfStarted()
	{
		if(!mStarted)
		{
			throw new IllegalStateException("Can't call methods other than start() of Worker controller before start()");
		}
	}
}
