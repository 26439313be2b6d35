package GuiUtilities.Event;

import DataStructures.WorkQueue;

import LandeNor.DebugManager;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Dispatches EventObjects to everybody who registered to listen of them.
 */
public class EventDispatcher
{
	/**
	 * Only read and written inside the event dispatch thread, which is what stops nested dispatch
	 * loops.
	 */
	private static boolean mDispatching = false;

	/**
 	* Contains events that are currently not dispatched, because we
 	* were already dispatching them (we want to avoid that one dispatch method calls
 	* the dispatch method again, otherwise we cannot prevent that events are dispatched
 	* to listeners that were removed in another listeners).
 	* After all event listeners have been called, we check if anything was added to the
 	* queue again and if so, we dispatch this entries.
 	*/
	private static WorkQueue mWorkQueue = new WorkQueue();

	private Map mEventListenerMap = new HashMap();
	private ExceptionHandler mExceptionHandler = null;


  private static void dispatchAllEvents()
  {
    // dispatch within the event dispatch thread
    EventQueueUtilities.invokeNowOrLater(
      new Runnable() {
      public void run()
      {
        dispatchAllEventsInEventThread();
      }
    } );
  }

	/**
 	* Dispatches all events that are still in the event queue and were not dispatched
 	* so far.
 	*
 	* If it is called again while already dispatching, it returns at once; events queued
 	* in the meantime are picked up by the running loop.
 	*/
	private static void dispatchAllEventsInEventThread()
	{
	  // A listener that fires an event lands here; its event stays queued and the outer loop
	  // delivers it after the current event has reached every listener.
	  if( mDispatching )
	  	return; // already in a dispatching method

		mDispatching = true;
		try
		{
			// Events fired while dispatching are appended to the shared queue, so this loop drains
			// them in firing order.
			while( !mWorkQueue.isEmpty() )
			{
				WorkEntry entry = (WorkEntry) mWorkQueue.getWork();
				entry.getDispatcher().dispatchEvent( entry.getEvent(),
					entry.getStackTrace() );
			}
		}
		finally
		{
			// Reset in finally so an exception escaping a dispatch does not block all later
			// dispatching.
			mDispatching = false;
		}
	}

	/**
 	* Allows the specification of an object that handles all exceptions thrown by the
 	* event listeners.
 	*
 	* If no exception handler is set, than all exceptions that are thrown get
 	* logged through the global debug manager.
 	*
 	* The exception handler can be used to write extension error reporting
 	* mechanisms.
 	*/
	public void setExceptionHandler( ExceptionHandler exceptionHandler )
	{
	  mExceptionHandler = exceptionHandler;
	}

	/**
 	* Returns the handler set with setExceptionHandler, or null if none is set.
 	*/
	public ExceptionHandler getExceptionHandler()
	{
	  return mExceptionHandler;
	}

	private void checkEventType( Class eventTypeClass )
	{
		if ( ! EventObject.class.isAssignableFrom( eventTypeClass ) )
			throw new IllegalArgumentException( "Invalid event type: " + eventTypeClass );
	}

	/**
 	* Registers the specifed listener for all events of the specified class.
 	* Also fires for all events of specified subclasses. Thus to listen
 	* to all events specify EventObject.class as event.
 	*
 	* The listener should implement the equals() and hashCode() methods otherwise
 	* two listeners that contain the same code are fired twice, which is generally
 	* not what the user intended.
 	*
 	* A reference to the top level object owning the listener is generally a good thing to check in the
 	* equals method.
 	*
 	* Duplicate registrations are ignored.
 	*/
	public synchronized void addListener( Class eventTypeClass, EventListener eventListener )
	{
		checkEventType( eventTypeClass ); // ensure class is subclass of EventObject
		// Listeners are weak keys, so a listener with no other strong reference is dropped without
		// calling removeListener; registering the same listener twice leaves one entry.
		getListenerMap( eventTypeClass ).put( eventListener, null );
	}

	/**
 	* Deregisters the specified eventListener from the list of all instances that receive events.
 	* After calling this listener no longer gets any events (until added again).
 	*
 	* @param eventTypeClass Event class for which listener will not fire any more. This must be the same parameter
 	*              that was used during the addListener operation. Otherwise the listener is kept in the
 	*              listener list.
 	*/
	public synchronized void removeListener( Class eventTypeClass, EventListener eventListener )
	{
		checkEventType( eventTypeClass ); // ensure class is subclass of EventObject
		if( eventListener == null )
			return;

		// Only removes from the map of this exact class, not from subclasses or superclasses.
		getListenerMap( eventTypeClass ).remove( eventListener );
	}

	synchronized Set getListenerSet( Class eventTypeClass )
	{
		return getListenerMap( eventTypeClass ).keySet();
	}


	/**
 	* Returns the weakly keyed map of listeners registered for exactly the specified event class,
 	* creating it if needed.
 	*/
	private synchronized Map getListenerMap( Class eventTypeClass )
	{
	  Map map = (Map) mEventListenerMap.get( eventTypeClass );
	  if( map == null )
	  {
	  	// Keyed weakly so registered listeners do not keep their owners alive.
	  	map = new WeakHashMap();
	  	mEventListenerMap.put( eventTypeClass, map );
	  }

		return map;
	}

	synchronized Set getFullListenerSet( Class eventTypeClass )
	{
		// LinkedHashSet removes a listener registered for both a class and its superclass, so it
		// gets the event once; exact-class listeners come first.
		Set list = new LinkedHashSet( getListenerSet( eventTypeClass ) );
		Class superClass = eventTypeClass.getSuperclass();
		// Walks up until the first non-EventObject class, so Object is never consulted.
		while( superClass != null && EventObject.class.isAssignableFrom( superClass ) )  // only include superclasses that are EventObjects
		{
			list.addAll( getListenerSet( superClass ) );
			superClass = superClass.getSuperclass();
		}

		return list;	
	}

	/**
 	* Alerts all of the listeners of the particular class that this event has occured.
 	*
 	* @param event Must be a subclass of EventObject.
 	*/
	public void fireEvent( EventObject event )
	{
		// The Exception records the stack of this fireEvent call, since delivery may happen later
		// on another thread.
		mWorkQueue.addWork( new WorkEntry( this, event, new Exception() ) );
		dispatchAllEvents();
	}

	/**
 	* Delivers the event to all listeners registered for its class or one of its EventObject
 	* superclasses. Exceptions thrown by a listener go to the exception handler, or to the
 	* debug manager if none is set.
 	*/
	private void dispatchEvent( final EventObject event, Exception stackTrace )
	{
		// don't synchronize here, getFullListenerSet returns a copy of the listeners. (and we want to avoid deadlocks)
		Iterator iter = getFullListenerSet( event.getClass() ).iterator();

		while( iter.hasNext() )
		{
			EventListener listener = (EventListener) iter.next();

			try
			{
				// Weakly held listeners may have been collected between copying the set and this
				// point.
				if( listener == null ) // filter out references that were cleared in the meantime
					continue;
				listener.eventReceived( event );
			}
			catch( Throwable error )
			{
				String message = "Error in event listener " + listener;
				if( mExceptionHandler == null )
				{
					DebugManager.getDefault().printException( message, error );
					DebugManager.getDefault().printException( "Event fired with the following stack trace:", stackTrace );
				}
				else
					mExceptionHandler.handleException( event, message, error, stackTrace );
				// A failing listener does not stop delivery to the remaining ones.
				continue;
			}
		}
	}

	/**
	 * Pairs a queued event with the dispatcher that fired it, as the queue is shared by all
	 * dispatchers.
	 */
	private static class WorkEntry
	{
		private final EventDispatcher mDispatcher;
		private final EventObject mEvent;
		private final Exception mStackTrace;

		private WorkEntry( EventDispatcher dispatcher, EventObject event, Exception stackTrace )
		{
			mDispatcher = dispatcher;
			mEvent = event;
			mStackTrace = stackTrace;
		}

		private EventDispatcher getDispatcher()
		{
			return mDispatcher;
		}

		private EventObject getEvent()
		{
			return mEvent;
		}

		private Exception getStackTrace()
		{
			return mStackTrace;
		}
	}
}
