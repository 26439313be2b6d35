package MelvaVo;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * Subclass which catches exceptions thrown in event handlers and reports
 * them to the user.  Users must call {@link #install()} to enable this
 * functionality.
 */
public final class ExceptionReportingEventQueue extends EventQueue {

    /**
     * Install an {@code ExceptionReportingEventQueue} for the current process.
     */
    public static void install() {
        ExceptionReportingEventQueue queue = new ExceptionReportingEventQueue();
        // Pushing places this queue in front of the current one, so it handles all later events.
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
    }

    private ExceptionReportingEventQueue() {
    }

    @Override
    public final void dispatchEvent(AWTEvent event) {
        try {
            super.dispatchEvent(event);
        } catch (Throwable err) {
            ExceptionReporter.reportException(event,
                    "Uncaught exception in event queue", err);
        }
    }
}
