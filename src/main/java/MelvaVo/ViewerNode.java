/*
 * Event carrying a viewing area as its source together with an initiator, both passed straight to
 * InitiatedEvent.
 */
package MelvaVo;

public class ViewerNode extends InitiatedEvent {
	public ViewerNode(final ViewingArea source, final Object initiator) {
		super(source, initiator);
	}
}
