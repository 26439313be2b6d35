package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Event.EventListener;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Keep track of whether a series is loaded or not
 * Based on number of elements from a DicomObject listener
 */
public final class SeriesLoadTracker {

    private Timer timeoutTimer; //timer restarted whenever a new image of the series is received
    private final static int TIMEOUT = 30000; //timeout in milliseconds
    private List m_allListeners = new ArrayList();
    private Set m_loadedInstances = new HashSet();
    private final Integer m_instancesInSeries;
    private final EventListener m_listener;
    public SeriesLocation m_seriesLocation;

    public volatile boolean m_loaded = false;


    /**
     * Start tracking the loading of the series described by the given header.
     */
    public SeriesLoadTracker(final DataModel header) {

        // Series and study UIDs are captured final so the listener filters events for this series
        // only; a header lacking either one makes every matching-type event fail with a null
        // pointer in the equals calls.
        final String seriesUid = (String)header.getProperty(DicomAttribute.SeriesInstanceUID);
        final String studyUid = (String)header.getProperty(DicomAttribute.StudyInstanceUID);
        // May be null when the header has no image count; then only the timeout can mark the
        // series complete.
        m_instancesInSeries = (Integer) header.getProperty(DicomAttribute.NumberOfSeriesRelatedImages);
        m_listener = new EventListener() {
            public void eventReceived(EventObject event) {
                // The dispatcher may deliver other event types to this listener; anything but a
                // StoredInstanceEvent is ignored.
                if (!(event instanceof StoredInstanceEvent))
                    return;
                StoredInstanceEvent item = (StoredInstanceEvent) event;
                if (!item.seriesUid.equals(seriesUid) || !item.studyUid.equals(studyUid))
                    return;
                //count received images
                m_loadedInstances.add(item.name);
                //cancel and restart timer
                restartTimeout();
                // Uses a set of names, so a repeated image does not count twice; "<=" also
                // completes if more images arrive than the header promised.
                if (m_instancesInSeries != null && m_instancesInSeries <= m_loadedInstances.size()) {
                    stopTimeout();
                    setComplete(true); //series is complete
                }
            }
        };
        // Fires once, TIMEOUT ms after the last image of this series, on the Swing event thread.
        m_timeoutListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //no further images of this series arrived before the timeout
                setComplete(true); //this does not mean loading was 100% successful
            }
        };
        // The listener class is resolved once and cached in the static field; if it cannot be
        // found, construction fails with NoClassDefFoundError.
        ExceptionDispatcher.getInstance().addListener((listenerClass == null) ? (listenerClass = loadClass("MelvaVo.DicomStoreEvent")) : listenerClass, m_listener);
    }

    public final synchronized SeriesLocation getSeriesLocation()
    {
        // Callers must call setSeriesLocation before reading it; an unset location is treated as a
        // programming error.
        if (m_seriesLocation == null)
        {
            throw new IllegalStateException("Series location has not been set in the DicomLoadTracker. It should have been set by now.");
        }
        return m_seriesLocation;
    }

    public final synchronized void setSeriesLocation(SeriesLocation seriesLocation)
    {
        m_seriesLocation = seriesLocation;
    }

    /**
     * Restart the timeout mechanism (called every time a new image of the series is received).
     */
    private synchronized void restartTimeout() {
        // Stop the previous timer first so only one pending timeout exists; otherwise an old timer
        // could fire after newer images arrived.
        stopTimeout();
        timeoutTimer = new Timer(TIMEOUT, m_timeoutListener);
        // No coalescing and no repeats: the timer fires exactly once per restart.
        timeoutTimer.setCoalesce(false);
        timeoutTimer.setRepeats(false);
        timeoutTimer.start();
    }

    /**
     * Stop timeout mechanism.
     */
    private synchronized void stopTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.stop();
        }
    }

    /**
     * Set the loaded state and notify the listeners.
     */
    public final synchronized void setComplete(boolean enabled) {
        // Listeners are notified on every call, even if the state did not change.
        m_loaded = enabled;
        notifyListeners(m_loaded);
    }

    /**
     * Check the state of this controller.
     */
    public final synchronized boolean isComplete() {
        return m_loaded;
    }

    /**
     * Add a listener for this controller.
     * This listener is notified of the current state and whenever it changes.
     */
    public final synchronized void addListener(Enableable listener) {
        m_allListeners.add(listener);
        // A new listener immediately gets the current state, so it does not need to check
        // isComplete itself.
        notifyListeners(m_loaded);
    }

    /**
     * Notify all listeners that the state has changed.
     */
    private synchronized void notifyListeners(final boolean enabled) {
        if (m_allListeners == null) {
            return;
        }
        // Listeners run later on the Swing event thread; the list is copied under the lock so
        // additions while iterating cannot break the loop.
        Runnable runnable = new Runnable() {
            public void run() {
                List allListeners;
                synchronized (SeriesLoadTracker.this) {
                    allListeners = new ArrayList(m_allListeners);
                }
                Iterator loop = allListeners.iterator();
                while (loop.hasNext()) {
                    Enableable enableable = (Enableable)loop.next();
                    enableable.setEnabled(enabled);
                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    private final ActionListener m_timeoutListener;
    public static Class listenerClass;

    private static Class loadClass(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is turned into an Error, wrapping the ClassNotFoundException as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return clazz;
    }

}
