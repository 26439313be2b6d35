package MelvaVo;

import DataModels.MapDataModel;
import DataModels.ModelProperty;
import DataModels.ObservableDataModel;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;

/**
 * One request registered with the RequestRegistry: the row the queue manager shows (record) and
 * the task its owner reports progress through (progressTask). Every change is passed to the shared
 * handler with the property that changed.
 */
public final class SeriesRequest
{
    public final ActionRecord record;
    public final ProgressTask progressTask;

    private final ResultHandler handler;
    private final RequestKind request;
    private final Cancellable cancellable;
    /**
     * Its only property is the AE title, so any change it reports is passed on as AE_TITLE.
     */
    private final ObservableDataModel dataModel = new TaskDataModel();

    private TaskState state = TaskState.PENDING;
    private String statusText = "";
    private String detailText = "";
    private double progress = 0.0D;
    private boolean progressVisible = false;
    private boolean completed = false;
    private boolean cancelled = false;
    /**
     * Starts at registration; setTotalUnits overwrites it with whatever value it is given.
     */
    private long startTime = System.currentTimeMillis();
    private long lastActiveTime = 0L;

    public SeriesRequest(ResultHandler handler, RequestKind request, Cancellable cancellable)
    {
        this.handler = handler;
        this.request = request;
        this.cancellable = cancellable;
        this.record = new Record();
        this.progressTask = new Progress();
        this.dataModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                fire(QueueManagerFrame.AE_TITLE);
            }
        });
    }

    private void fire(TaskProperty property)
    {
        // The handler always gets the record, not the progress task, whichever side made the
        // change.
        handler.handle(record, property);
    }

    /** The queue manager's view of the request. */
    private final class Record implements LoadTask, ActionRecord
    {
        public boolean isCompleted() { return completed; }
        public boolean isCancelled() { return cancelled; }
        public RequestKind getAction() { return request; }
        /** When the request was registered, or the start time set through setTotalUnits. */
        public long getTimestamp() { return startTime; }
        /** The time last reported through setDoneUnits. */
        public long getLastUpdated() { return lastActiveTime; }
        public boolean isRunning() { return progressVisible; }
        public double getProgress() { return progress; }
        public String getStatus() { return statusText; }
        public String getLabel() { return detailText; }
        public ObservableDataModel getDataModel() { return dataModel; }
        /** The start time given through setTotalUnits. */
        public long getBytesRead() { return startTime; }
        /**
         * The value given through setDoneUnits, the same as getLastUpdated.
         */
        public long getTotalBytes() { return lastActiveTime; }
        public RequestKind getRequest() { return request; }
        public TaskState getResult() { return state; }
        /**
         * Counts as paused until setListener sets a state other than PENDING.
         */
        public boolean isPaused() { return state == TaskState.PENDING; }
        /** Whether the task can still be stopped: the queue manager's Stop button acts on these. */
        public boolean isDone() { return !completed; }
        /** Completed without reaching the DONE state and without being cancelled. */
        public boolean isFailed() { return completed && !cancelled && state != TaskState.DONE; }
        /**
         * Goes through the progress task, so the CANCELLED property fires before the Cancellable
         * is told.
         */
        public void cancel() { progressTask.cancel(); }
    }

    /** The owner's handle for reporting progress. */
    private final class Progress implements ProgressTask
    {
        /**
         * May also be set back to false; each call fires DONE.
         */
        public void setCompleted(boolean b) { completed = b; fire(TaskProperty.DONE); }
        public void setTotalUnits(long l) { startTime = l; fire(TaskProperty.START_TIME); }
        public void setDoneUnits(long l) { lastActiveTime = l; fire(TaskProperty.LAST_ACTIVE_TIME); }
        public void setStatusText(String s) { statusText = s; fire(TaskProperty.MESSAGE); }
        public void setDetailText(String s) { detailText = s; fire(TaskProperty.PROGRESS_MESSAGE); }
        public ObservableDataModel getDataModel() { return dataModel; }
        /** Whether the progress bar is shown. */
        public void setIndeterminate(boolean b) { progressVisible = b; fire(TaskProperty.PROGRESS_VISIBLE); }
        public void setListener(TaskState s)
        {
            state = s;
            // Only CANCELLED sets the flag, and no later state clears it. That keeps isFailed
            // false for a cancelled request.
            if (s == TaskState.CANCELLED) {
                cancelled = true;
            }
            fire(TaskProperty.TASK_STATUS);
        }
        public ActionRecord getResult() { return record; }
        /**
         * Stored as given, with no clamping to the range 0 to 1.
         */
        public void advanceMeter(double fractionDone) { progress = fractionDone; fire(TaskProperty.PROGRESS); }
        public void cancel()
        {
            // The flag is set and the change fired before cancellable.cancel(), so listeners see
            // the cancellation even if that call throws. A second call fires and cancels again.
            cancelled = true;
            fire(TaskProperty.CANCELLED);
            cancellable.cancel();
        }
    }

    /** Holds the user-defined properties of the request, i.e. the AE title. */
    private static final class TaskDataModel extends MapDataModel
    {
        private static final Collection PROPERTIES =
            Collections.singletonList(QueueManagerFrame.AE_TITLE.getModelProperty());

        public Collection getProperties()
        {
            return PROPERTIES;
        }
    }
}
