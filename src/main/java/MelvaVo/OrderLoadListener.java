package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.ArrayList;
import java.util.EventObject;

import org.apache.commons.lang.StringUtils;

/**
 * Listens for events that indicate when an order is loaded into the viewer.
 * Necessary initialization steps are taken to set up {@link OrderRequest}
 * objects, which are sent to the {@link ProMedicusCommandHandler} to be
 * submitted.
 * 
 * @see PromedicusActions#layoutListener
 */
public final class OrderLoadListener implements EventListener
{
	private final PromedicusActions parent;

	private OrderLoadListener(PromedicusActions parent)
	{
		this.parent = parent;
	}

	public OrderLoadListener(PromedicusActions parent, PromedicusActionsAccess access)
	{
		this(parent);
	}

	@Override
	public final void eventReceived(EventObject packet)
	{
		// Does nothing while the action source is disabled.
		if (!PromedicusActions.getActionSource(parent).enabled)
		{
			return;
		}
		
		// Verify that the local context is the active viewer context
		ViewerWindow temp = PromedicusActions.getViewerContext(parent).session.getLayoutManager().getActiveContext();
		// This is an identity comparison, so only the instance that owns the active context
		// submits. Without it, every open context would send duplicate requests.
		if (temp != PromedicusActions.getViewerContext(parent)) // Compares references
		{
			return;
		}

		// Determine which attributes should be used to load order information 
		String accessionNumber = null;
		String patientId = null;
		
		if (packet instanceof LayoutProtocolDeterminedEvent) // Order load by layout
		{
			DebugLog.trace("PromedicusEventListener: received LayoutProtocolDetermined event");
			LayoutProtocolDeterminedEvent event = (LayoutProtocolDeterminedEvent) packet;

			StudyKey stateMgr = event.selectionInfo;
			if (stateMgr != null)
			{
				accessionNumber = stateMgr.accessionNumber;
				patientId = stateMgr.patientId;
			}
		}
		else if (packet instanceof EmptyOrderLoadEvent) // Empty order load
		{
			DebugLog.trace("PromedicusEventListener: received EmptyOrderLoadEvent");
			EmptyOrderLoadEvent orderLoadEvent = (EmptyOrderLoadEvent) packet;
			// For this event type, value holds the accession number and key holds the patient ID.
			accessionNumber = orderLoadEvent.value;
			patientId = orderLoadEvent.key;
		}

		// Both identifiers are required. A null or empty value from either event path stops
		// processing before any request is built.
		if (StringUtils.isEmpty(accessionNumber) || StringUtils.isEmpty(patientId))
		{
			DebugLog.trace("PromedicusEventListener: unable to determine identifiers for loaded exam; accession=[" + accessionNumber + "], patientId=[" + patientId + "].");
			return;
		}

		DebugLog.trace("Processing order with accession [" + accessionNumber + "] and patient ID [" + patientId + "].");

		// Order-related data has been identified - make the appropriate changes

		ArrayList<OrderRequest> requestedOrders = new ArrayList<OrderRequest>();
		// Requests go in a fixed order: by patient, then by accession, then optionally by both.
		// All of them are submitted together in one call.
		requestedOrders.add(OrderRequest.createByPatient(patientId));
		requestedOrders.add(OrderRequest.createByAccession(accessionNumber));
		if (PromedicusActions.getActionSource(parent).isAutoViewScannedReferral())
		{
			requestedOrders.add(OrderRequest.createByAccessionAndPatient(accessionNumber, patientId));
		}
		PromedicusActions.getMenuContext(parent).submit(requestedOrders);
	}
}
