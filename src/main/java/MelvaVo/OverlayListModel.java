/*
 * List model for the available overlay elements that keeps each item given to insertItem at its
 * sorted position by AnnotationField.compareTo, then tells listeners that the whole range changed.
 */
package MelvaVo;

import GuiUtilities.Util.DnDListModel;

public final class OverlayListModel extends DnDListModel {
	private final OverlaySettingsPanel owner;

	OverlayListModel(OverlaySettingsPanel owner) {
		this.owner = owner;
	}

	public final void swap(int fromIndex, int toIndex) {
	}

	// Keeps the available elements sorted on insertion
	public final void insertItem(int index, Object item) {
		AnnotationField field = (AnnotationField)item;

		for(int i = 0; i < this.getSize(); ++i) {
			// The item goes before the first element it does not exceed: inserting B into [A, C]
			// stops at C, so B lands at index 1; if no element qualifies, it is appended.
			if(field.compareTo(this.getElementAt(i)) <= 0) {
				this.add(i, item);
				this.fireContentsChanged(this, 0, this.getSize() - 1);
				return;
			}
		}

		this.addElement(item);
		this.fireContentsChanged(this, 0, this.getSize() - 1);
	}
}
