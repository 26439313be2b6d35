/*
 * Starts series retrieval tasks for a viewer session; each created controller belongs to a
 * retrieval that is already running.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

public final class TaskStarter
  implements TaskControllerFactory
{
  private final ViewerSession context;
  public static Cancellable NO_OP_CANCELLABLE;

  static {
    // Shared Cancellable whose cancel does nothing.
    NO_OP_CANCELLABLE = new Cancellable() {
      public final void cancel() {
      }
    };
  }

  public TaskStarter(ViewerSession context)
  {
    this.context = context;
  }

  public final TaskController createTaskController(List locations, CallListener listener)
  {
    SeriesRetrievalTask task = new SeriesRetrievalTask(context, locations, listener);
    // Retrieval starts before the controller is returned, so the caller only watches or cancels
    // it.
    task.startRetrieval();
    return task.taskController;
  }
}
