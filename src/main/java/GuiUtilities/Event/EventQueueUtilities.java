package GuiUtilities.Event;

import java.awt.EventQueue;

/**
 * Helpers for running code in the event dispatch thread.
 */
public class EventQueueUtilities
{
	private EventQueueUtilities()
	{
	}

	/**
	 * Runs the runnable at once when called in the event dispatch thread, otherwise queues it
	 * to run there later.
	 */
	public static void invokeNowOrLater( Runnable runnable )
	{
		// On the dispatch thread the runnable runs before this returns. From other threads it runs
		// after the events already queued.
		if( EventQueue.isDispatchThread() )
			runnable.run();
		else
			EventQueue.invokeLater( runnable );
	}
}
