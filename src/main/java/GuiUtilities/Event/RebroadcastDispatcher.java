package GuiUtilities.Event;

import java.util.EventObject;

/**
 * An EventDispatcher that is also a listener that simply dispatches any received EventObject
 * to all its own listeners. (Because it simply rebroadcasts other events).
 */
public class RebroadcastDispatcher extends EventDispatcher implements EventListener
{
	/**
	 * Re-fires through the shared queue, so the event reaches this dispatcher's listeners after
	 * the current dispatch finishes rather than nested inside it.
	 */
	public void eventReceived( EventObject event )
	{
		fireEvent( event );
	}
}
