/*
 * Registers three recording listeners on one dispatcher, each keyed by an event class, fires three
 * events, then drains the AWT event queue before counting what each list received. The assertions
 * expect the selection event to reach only its own listener. They expect the series-updated event
 * to reach the SessionEvent listener with its patient id and series UID intact. They expect the
 * content-changed listener to receive nothing.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

/**
 * A viewer window's events, fired through the dispatcher every window owns, reach the listeners
 * registered for their class (or a superclass) and no others.
 */
public class ViewerWindowEventsTest
{
    /**
     * Gives back a listener that appends each event it receives to the given list, so deliveries
     * can be counted and compared afterwards.
     */
    private static EventListener recorder(final List into)
    {
        return new EventListener() {
            public void eventReceived(EventObject event) {
                into.add(event);
            }
        };
    }

    @Test
    public void eventsReachOnlyTheListenersOfTheirClass() throws Exception
    {
        final EventDispatcher dispatcher = new EventDispatcher();
        final List selectedView = new ArrayList();
        final List viewsChanged = new ArrayList();
        final List studyEvents = new ArrayList();
        dispatcher.addListener(ImageViewSelectedEvent.class, recorder(selectedView));
        dispatcher.addListener(ViewerContentChangedEvent.class, recorder(viewsChanged));
        dispatcher.addListener(SessionEvent.class, recorder(studyEvents));

        final ImageViewSelectedEvent selection = new ImageViewSelectedEvent("view");
        final SeriesUpdatedEvent seriesAdded = new SeriesUpdatedEvent("session", "PID1", "ACC1", "1.2.3", "1.2.3.4", new ArrayList());
        dispatcher.fireEvent(selection);
        dispatcher.fireEvent(seriesAdded);
        dispatcher.fireEvent(new SeriesViewLayoutChangedEvent("layout"));
        // An empty task run with invokeAndWait returns only after every task queued earlier on the
        // event thread has run, so any deliveries the dispatcher queued there are finished before
        // the assertions.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertEquals(1, selectedView.size());
        assertEquals(selection, selectedView.get(0));
        // The layout event is fired but the content-changed listener is expected to stay empty.
        assertEquals(0, viewsChanged.size());
        // The series-updated event arrives at the listener registered for SessionEvent, and the
        // cast below reads the patient id and series UID given to its constructor.
        assertEquals(1, studyEvents.size());
        assertEquals("PID1", ((SessionEvent) studyEvents.get(0)).patientId);
        assertEquals("1.2.3.4", ((SessionEvent) studyEvents.get(0)).seriesInstanceUid);
    }
}
