/*
 * Creates a TaskController that runs the given task list and reports to the given CallListener.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

public interface TaskControllerFactory {
    TaskController createTaskController(List tasks, CallListener callListener);
}
