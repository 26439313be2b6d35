package MelvaVo;

import SolneRix.SeriesHeader;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

/**
 * Create a call controller.
 */
public interface CallTaskFactory {

    /**
     * Create a task controller.
     *
     * @param header The series to be loaded.
     * @param callListener The listener to be notified when the task
     * is complete.
     */
    public TaskController createController(SeriesHeader header, CallListener callListener);
}
