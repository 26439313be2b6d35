package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * This class tracks the stage of the received stage events.  When such an
 * event arrives in the expected order, the tracked state is updated.
 *  
 * Upon exit, it validates whether the state was deemed final.  If the state
 * is not final then the application is forced to exit.
 */
public final class StateTrackingListener implements EventListener {
	
	/**
	 * Sentinel with a unique source and no stage, so the START stage (whose previous stage is
	 * null) is accepted first.
	 */
	private static final W initialEvent = new W(new Object(),
												 null);
	private static final StateTrackingListener INSTANCE = new StateTrackingListener();

	/**
	 * Maps each stage to the one that must come before it; only in-order stages advance the state.
	 */
	private static final Map transitions = new HashMap();
	
	private W lastEvent = initialEvent;
	
	static {
		// An association between the current state and the previous state
		transitions.put(LicenseCheckStage.START, null);
		transitions.put(LicenseCheckStage.CHECKED, LicenseCheckStage.START);
		transitions.put(LicenseCheckStage.VERIFIED, LicenseCheckStage.CHECKED);
		transitions.put(LicenseCheckStage.COMPLETE, LicenseCheckStage.VERIFIED);
	}
	
	private StateTrackingListener() {
		// Prevent external construction
	}
	
	public void eventReceived(EventObject event) {
		if (event instanceof W) {
			updateState((W) event);
		} else if (event instanceof IU) {
			refreshState();
		}
	}
	
	private void refreshState() {
		// Since the viewer has exited it is no longer necessary to track events
		if (ViewerDataModel.getInstance().enabled && !isFinalState()) {
			// Since the last event was not the final event in the series of 
			// events, force the application to exit
			ExitAction.exitApplication();
		}
		unregister();
	}

	private void updateState(W event) {
		// Don't update if already in a final state
		if (isFinalState()) {
			return;
		}
		
		// If the event is from another source, start again from the
		// initial event
		if (lastEvent.getSource() != event.getSource()) {
			lastEvent = initialEvent;
		}
		
		LicenseCheckStage previous = (LicenseCheckStage) transitions.get(event.stage);
		// An out-of-order stage is ignored, not treated as an error.
		if (lastEvent.stage == previous) {
			lastEvent = event;
		}
	}
	
	private boolean isFinalState() {
		 return lastEvent.stage == LicenseCheckStage.COMPLETE;
	}
	
	public static void register() {
		ExceptionDispatcher.getInstance()
						   .addListener(W.class, INSTANCE);
		ExceptionDispatcher.getInstance().addListener(IU.class, INSTANCE);
	}
	
	private static void unregister() {
		ExceptionDispatcher.getInstance()
						   .removeListener(W.class, INSTANCE);
		ExceptionDispatcher.getInstance().removeListener(IU.class, INSTANCE);
	}
}
