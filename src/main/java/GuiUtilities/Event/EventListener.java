package GuiUtilities.Event;

import java.util.EventObject;

/**
 * Receives the events that an EventDispatcher it is registered with fires.
 */
public interface EventListener extends java.util.EventListener
{
	/**
	 * Called in the event dispatch thread for each event fired for the class the listener was
	 * registered for, or one of its subclasses.
	 */
	void eventReceived( EventObject event );
}
