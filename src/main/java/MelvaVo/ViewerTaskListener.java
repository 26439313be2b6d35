/*
 * Feeds the result of one batch call into a composite task controller. Each element of a
 * successful result list is a pair: when its first element is an Exception it becomes a partial
 * exception, otherwise a partial success. handleFinally marks the controller finished, and a
 * cancel or exception of the call itself is not reported.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Iterator;
import java.util.List;

public final class ViewerTaskListener extends CallAdapter {

    /**
     * Must be set before any callback runs, or the callbacks throw NullPointerException.
     */
    public BasicCompositeTaskController taskController;

    public final void handleSuccess(Object result) {
        List results = (List) result;
        Iterator iter = results.iterator();
        Object[] pair;

        while (iter.hasNext()) {
            // Each element must be an Object array with at least two entries; the second is passed
            // along with the value or exception.
            pair = (Object[]) iter.next();
            if (pair[0] instanceof Exception) {
                taskController.addPartialException((Exception) pair[0], pair[1]);
            } else {
                taskController.addPartialSuccess(pair[0], pair[1]);
            }
        }
    }

    public final void handleCancel() {
    }

    public final void handleException(Exception e) {
    }

    public final void handleFinally() {
        taskController.finished();
    }

    public final void setTaskController(BasicCompositeTaskController taskController) {
        this.taskController = taskController;
    }

}
