/*
 * Polls the local database on a daemon java.util.Timer and folds the received instances into one
 * StudyInfoModel per study instance UID. start schedules poll to run first after 5 s and then 5 s
 * after each run began, and stop cancels the timer. Each poll reads the instances received since
 * lastPoll through a DateRangeCallable and hands the result to a SuccessCallAdapter. applyResults,
 * clearRequests, start and stop all lock the controller itself. applyResults finds or creates the
 * study row, updates it from the instance map, and queues the row's view refresh on the Swing
 * event thread.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Feeds the Queue Manager with the instances that the local DICOM service receives: it polls the
 * local database for instances received since the last poll and adds them to the study they
 * belong to; a study it does not list yet gets its row (a StudyInfoModel) first.
 */
public final class TaskManagerController
{
    /**
     * Serves as both the first delay and the period, and Timer.schedule measures each period from
     * the previous run's start.
     */
    private static final long POLL_MILLIS = 5000L;
    private static final RequestKind RECEIVE_ACTION = new RequestKind("Receive", "Receive");

    private final RequestRegistry requests;
    /**
     * Keyed by study UID; the LinkedHashMap keeps studies in the order they were first seen.
     */
    private final Map studies = new LinkedHashMap();
    private final List pendingRequests = new ArrayList();
    /**
     * Starts at construction time, so the first poll asks only for instances received after the
     * controller was built.
     */
    private Date lastPoll = new Date();
    private Timer timer;

    public TaskManagerController(RequestRegistry requests)
    {
        this.requests = requests;
        requests.addListener(new StudyRemovalListener(this));
    }

    public final synchronized void start()
    {
        // A second start returns here, so polls never run twice per period.
        if (timer != null)
        {
            return;
        }
        // A daemon timer thread does not keep the JVM running after the application's other
        // threads end.
        timer = new Timer("TaskManagerController", true);
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                poll();
            }
        }, POLL_MILLIS, POLL_MILLIS);
    }

    public final synchronized void stop()
    {
        if (timer != null)
        {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and a later start
            // builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    private void poll()
    {
        // On failure lastPoll is left unchanged, so the next poll asks again from the same time,
        // e.g. a failed poll at t=10 s leads to a poll at t=15 s that still asks from t=5 s.
        Date since = lastPoll;
        Date now = new Date();
        try
        {
            Object result = new DateRangeCallable(this, new LocalDatabaseAccess(), since).call();
            // Advanced before the handler runs, so an exception from handleSuccess is logged but
            // the window still moves on.
            lastPoll = now;
            new SuccessCallAdapter(this).handleSuccess(result);
        }
        catch (Exception e)
        {
            // Catching here keeps the exception from escaping run, which would end the Timer's
            // thread and every later poll.
            DebugLog.exception("Unable to read the instances received since " + since, e);
        }
    }

    /**
     * Each result is the map of one received instance.
     */
    public static void applyResults(TaskManagerController owner, List results)
    {
        // Same monitor as start, stop and clearRequests, so these never change the controller's
        // state at the same time.
        synchronized (owner)
        {
            for (Iterator it = results.iterator(); it.hasNext();)
            {
                Map instance = (Map) it.next();
                String studyUid = (String) instance.get(ReceivedInstanceKeys.STUDY_UID_KEY);
                StudyInfoModel study = (StudyInfoModel) owner.studies.get(studyUid);
                if (study == null)
                {
                    study = new StudyInfoModel(studyUid, owner.requests.register(RECEIVE_ACTION, RequestRegistry.NO_OP_CANCELLABLE),
                        ViewerDataModel.getInstance().getDataStore().host, null, null, null);
                    owner.studies.put(studyUid, study);
                }
                study.updateFromMap(instance);
                // A final copy is needed because study is reassigned and the anonymous Runnable
                // can capture only final locals.
                final StudyInfoModel updated = study;
                // Posted once per instance, so a study with three instances in one batch is
                // refreshed three times.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updated.refreshView();
                    }
                });
            }
        }
    }

    public static void clearRequests(TaskManagerController owner)
    {
        synchronized (owner)
        {
            owner.pendingRequests.clear();
        }
    }

    /**
     * The studies listed, by study instance UID.
     */
    public static Map getStudies(TaskManagerController owner)
    {
        // Returns the live map itself, so entries that applyResults adds later show through it.
        return owner.studies;
    }
}
