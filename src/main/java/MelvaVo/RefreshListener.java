package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * Listens for events signalling a refresh of the button state.
 * 
 * @see PromedicusActions#refreshListener
 */
public final class RefreshListener implements EventListener
{
	/**
	 * Refreshes the parent's buttons on every event it receives, whatever the event type.
	 */
	private final PromedicusActions parent;
	
	/**
	 * Constructor used by {@link PromedicusActions}.
	 * 
	 * @param parent
	 *            {@link #parent}
	 * @param access
	 *            unused marker argument
	 */
	public RefreshListener(PromedicusActions parent, PromedicusActionsAccess access)
	{
		// The access argument is ignored.
		this(parent);
	}
	
	private RefreshListener(PromedicusActions parent)
	{
		this.parent = parent;
	}

	@Override
	public final void eventReceived(EventObject nextEvent)
	{
		PromedicusActions.refreshButtonsOf(parent);
	}
}
