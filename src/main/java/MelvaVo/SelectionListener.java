/*
 * Refreshes the queue frame's Stop button when the table selection settles; events flagged as
 * still adjusting, such as during a mouse drag, are ignored.
 */
package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SelectionListener implements ListSelectionListener {
	private final QueueManagerFrame frame;

	public SelectionListener(final QueueManagerFrame frame) {
		this.frame = frame;
	}

	public final void valueChanged(final ListSelectionEvent e) {
		if (e.getValueIsAdjusting() == true) {
			return;
		}
		frame.updateStopButton();
	}
}
