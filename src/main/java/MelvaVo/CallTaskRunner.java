/*
 * Runs one background call at a time: each start first cancels the task still held, then keeps the
 * handle of the new one. Plain calls report to their listener on the event thread, and named calls
 * go through a progress runner built from the given panel and accessor.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

public final class CallTaskRunner {

    private TaskController currentTask;

    private ProgressTaskRunner taskController;

    public CallTaskRunner(final ProgressPanel2 progressPanel, final ProfileAccessor accessor) {
        this.taskController = new ProgressTaskRunner(progressPanel, accessor);
    }


    public final void runTask(final Callable call, final CallListener callback) {
        cancelCurrentTask();

        currentTask = CallableUtilities.execute(call, callback, Invoker.EVENT_THREAD_INVOKER);
    }


    public final void runNamedTask(final String taskDescription, final Callable call, final ProfileIdentifierListener callback) {
        cancelCurrentTask();

        currentTask = taskController.runWithProgress(taskDescription, call, callback);
    }


    public final void cancelCurrentTask() {
        // A null handle means no task has been started yet, so there is nothing to cancel.
        if (currentTask == null || currentTask.isCancelled()) {
            return;
        }

        currentTask.cancel();
    }
}
