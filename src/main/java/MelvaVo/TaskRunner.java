package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Data.DicomDirSeriesLocation;
import SoldeRo.Data.PacsSeriesLocation;

import SolneRix.SeriesHeader;
import SolneRix.SolneRixException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The series loader of a session: it queues requests for series by location and loads them on
 * its own thread, one at a time, lowest priority number first (in request order within a
 * priority). Listeners hear of each series that is ready, or of the message that explains why it
 * could not be loaded. A series that the session already holds with its images is ready at once;
 * a series on a DICOMDIR is read from its files.
 */
public class TaskRunner
{
    private final ViewerSession session;
    private final LoadEventDispatcher dispatcher;
    /** Requests waiting, in the order they are taken. */
    private final LinkedList queue = new LinkedList();
    private Thread worker = null;
    private boolean running = false;

    public TaskRunner(ViewerSession session)
    {
        this.session = session;
        this.dispatcher = new LoadEventDispatcher(session.notifier);
    }

    private static final class Request
    {
        final SeriesLocation location;
        final int priority;

        Request(SeriesLocation location, int priority)
        {
            this.location = location;
            this.priority = priority;
        }
    }

    public void addListener(SeriesLoadListener2 listener)
    {
        dispatcher.addListener(listener);
    }

    public void removeListener(SeriesLoadListener2 listener)
    {
        dispatcher.removeListener(listener);
    }

    /**
     * Does nothing while already running, so calling it twice never starts a second loader thread.
     */
    public synchronized void start()
    {
        if (running) {
            return;
        }
        running = true;
        worker = new Thread(new Runnable() {
            public void run() {
                work();
            }
        }, "TaskRunner");
        // A daemon thread, so a loader still waiting for requests does not keep the JVM from
        // exiting.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Stops the loader thread; requests still waiting are dropped.
     */
    public synchronized void stop()
    {
        running = false;
        queue.clear();
        // Wakes a worker blocked in take, which then sees running false and gets null, ending its
        // loop. A load already under way is not interrupted and finishes first.
        notifyAll();
        worker = null;
    }

    /**
     * Queues the series for loading.
     *
     * @param series   SeriesLocations, DicomSeries, or the SeriesHeaders, SeriesKeys or instance UIDs
     *                 of series the session holds
     * @param priority lower numbers are loaded first
     */
    public void enqueue(List series, int priority)
    {
        for (Iterator i = series.iterator(); i.hasNext(); ) {
            final SeriesLocation location = toLocation(i.next());
            if (location != null) {
                add(new Request(location, priority));
            }
        }
    }

    public void execute(List series, int priority)
    {
        enqueue(series, priority);
    }

    public void storeSeries(List series, int priority)
    {
        enqueue(series, priority);
    }

    /**
     * Queues the series, the first count of them ahead of the rest.
     */
    public void loadSeries(List series, int count)
    {
        // Clamps count to 0..size. With count 5 and 3 series, all three go at priority 0; with
        // count -1, all go at priority 1.
        final int first = Math.min(Math.max(count, 0), series.size());
        enqueue(series.subList(0, first), 0);
        enqueue(series.subList(first, series.size()), 1);
    }

    /**
     * Queues the locations, the one at index first (the one the user is looking at).
     */
    public void loadLocations(List locations, int index)
    {
        final List ordered = new ArrayList(locations);
        if (index > 0 && index < ordered.size()) {
            // Rotating the head sublist by one moves the chosen entry to the front and shifts the
            // ones before it back. For [a, b, c, d] and index 2 the order is [c, a, b, d]. Index 0
            // or an index out of range leaves the order as given.
            Collections.rotate(ordered.subList(0, index + 1), 1);
        }
        enqueue(ordered, 0);
    }

    /**
     * Queues one series; an urgent request goes ahead of every waiting one.
     */
    public void requestSeries(SeriesLocation location, boolean urgent, double zoom, boolean store)
    {
        // add places a request after every one of equal or lower number, so an urgent request goes
        // ahead of all others but behind earlier urgent ones.
        add(new Request(location, urgent ? Integer.MIN_VALUE : 0));
    }

    /**
     * Returns null for any other type, and for a UID the session does not hold; enqueue skips such
     * entries without telling anyone.
     */
    private SeriesLocation toLocation(Object o)
    {
        if (o instanceof SeriesLocation) {
            return (SeriesLocation) o;
        }
        if (o instanceof DicomSeries) {
            return ((DicomSeries) o).getSeriesLocation();
        }
        final String uid = o instanceof SeriesHeader ? ((SeriesHeader) o).getSeriesInstanceUid()
            : o instanceof SeriesKey ? ((SeriesKey) o).seriesUid
            : o instanceof String ? (String) o : null;
        final DicomSeries series = uid == null ? null : session.stateTracker.getSeries(uid);
        return series == null ? null : series.getSeriesLocation();
    }

    private synchronized void add(Request request)
    {
        int i = 0;
        // The scan stops at the first request with a higher number, so requests of one priority
        // keep their request order.
        while (i < queue.size() && ((Request) queue.get(i)).priority <= request.priority) {
            i++;
        }
        queue.add(i, request);
        notifyAll();
    }

    /**
     * The loop guards against wakeups that leave the queue still empty. After stop this returns
     * null even if requests arrived later.
     */
    private synchronized Request take() throws InterruptedException
    {
        while (running && queue.isEmpty()) {
            wait();
        }
        return running ? (Request) queue.removeFirst() : null;
    }

    private void work()
    {
        try {
            Request request;
            while ((request = take()) != null) {
                load(request.location);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that wait cleared, so code further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loads one series and tells the listeners.
     */
    private void load(final SeriesLocation location)
    {
        if (location instanceof DataModelSeriesLocation) {
            // A local database series is read from its files in the data folder, holding the
            // folder's lock as DatabaseSeriesLoadTask does, so the instances that arrive are installed.
            final DicomSeries series = session.stateTracker.getSeries(location.getSeriesUid());
            try {
                // The reader is installed only once per series. When the session does not hold the
                // series, nothing is dispatched.
                if (series != null && !series.hasReader()) {
                    series.setReader(new DicomSeriesReader(DataModelSeriesLocation.loadDataSeries((DataModelSeriesLocation) location)), 1, true);
                }
                if (series != null) {
                    dispatcher.dispatchLoad(series);
                }
            } catch (Exception e) {
                dispatcher.dispatchSeriesLoad(location, "Cannot load series " + location.getSeriesUid() + ": " + e);
            }
            return;
        }
        if (location instanceof SeriesLocationEntry) {
            // A DICOM node's series is moved here, then read from the local database.
            try {
                SeriesLocationEntry entry = (SeriesLocationEntry) location;
                // Loads the retrieved copy through this same method, which dispatches its outcome.
                // A failure to retrieve is reported against the node's location.
                load(new SeriesRetriever(entry.connectionParameters, entry.dataModel, false).retrieve().getSeriesLocation());
            } catch (Exception e) {
                dispatcher.dispatchSeriesLoad(location, "Cannot load series " + location.getSeriesUid() + ": " + e);
            }
            return;
        }
        final String uid = location.getSeriesUid();
        final DicomSeries series = session.stateTracker.getSeries(uid);
        // A series that already has a reader is ready at once, whatever kind of location asked for
        // it.
        if (series != null && series.hasReader()) {
            dispatcher.dispatchLoad(series);
        } else if (series != null && location instanceof DicomDirSeriesLocation) {
            // run is called directly on the loader thread, so later requests wait until this task
            // returns.
            new SeriesLoadTask(new LoadCallback() {
                public void onResult(DicomSeries loaded) {
                    dispatcher.dispatchLoad(loaded);
                }
                public void onError(SeriesLocation failed, Throwable throwable) {
                    dispatcher.dispatchSeriesLoad(failed, "Cannot load series " + failed.getSeriesUid() + ": " + throwable);
                }
                public void onResult(SeriesProcessor processor, SeriesLocation loadedFrom) {
                    // The reader goes on the session's own series, which is then the one
                    // dispatched.
                    series.setReader(processor, 1, false);
                    dispatcher.dispatchLoad(series);
                }
                public void onError(String message, SeriesLocation failed) {
                    dispatcher.dispatchSeriesLoad(failed, message);
                }
                public ViewerSession getSession() {
                    return session;
                }
            }, (DicomDirSeriesLocation) location, true).run();
        } else if (series != null && location instanceof PacsSeriesLocation) {
            // A PACS series streams from the image server that its location names.
            try {
                final WaveletSeriesLoader reader = new WaveletSeriesLoader(
                    session.createWaveletParameters(((PacsSeriesLocation) location).getHost()), uid);
                session.stateTracker.updateSeriesView(series, reader, 1, false);
                dispatcher.dispatchLoad(series);
            } catch (SolneRixException e) {
                dispatcher.dispatchSeriesLoad(location, "Cannot load series " + uid + ": " + e);
            }
        } else {
            // The message tells a series the session does not know apart from a location kind that
            // cannot be loaded here.
            dispatcher.dispatchSeriesLoad(location, series == null
                ? "Series " + uid + " is not known to this session"
                : "Series " + uid + " cannot be loaded from " + location.getAvailability());
        }
    }
}
