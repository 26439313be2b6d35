/*
 * Exposes a collection-valued model property as a list and combo-box model. It copies the
 * collection at construction and again on each property change, then tells views that the contents
 * changed. The selected item is kept on its own and survives reloads.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ModelPropertyListModel extends AbstractListModel implements ComboBoxModel {
	private final DataModel mModel;
	private final ModelProperty mCollectionProperty;
	/**
	 * Held in a field because the model registers it only weakly; this keeps it alive as long as
	 * this list model.
	 */
	private final ListModelChangeListener mListModelChangeListener = new ListModelChangeListener();
	private List mItems;
	private Object mSelectedItem;

	public ModelPropertyListModel(DataModel model, ModelProperty collectionProperty) {
		mModel = model;
		mCollectionProperty = collectionProperty;

		mModel.addWeakPropertyChangeListener(mCollectionProperty, mListModelChangeListener);

		copyElements();
	}

	public int getSize() {
		return mItems.size();
	}

	public Object getElementAt(int index) {
		return mItems.get(index);
	}

	public Object getSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * The -1, -1 range signals a selection change rather than an item change.
	 */
	public void setSelectedItem(Object anItem) {
		mSelectedItem = anItem;
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * The property value must be a non-null Collection. The copy means views see only the state as
	 * of the last change event.
	 */
	private void copyElements() {
		mItems = new ArrayList((Collection) mModel.getProperty(mCollectionProperty));
	}

	private void updateElements() {
		copyElements();
		fireContentsChanged(this, 0, getSize());
	}

	public class ListModelChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			updateElements();
		}
	}
}
