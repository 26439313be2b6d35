/*
 * Backs a Swing combo box with its own copy of a list of actions plus one selected action.
 * Listener registration does nothing, so this model never notifies views; the list is fixed after
 * construction, and only setSelectedItem changes the selection.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class ActionChoiceModel implements ComboBoxModel {

    private final List items;
    private PromedicusAction selected;
    private ProMedicusSettingsDialog owner;

    public ActionChoiceModel(ProMedicusSettingsDialog owner, List items, PromedicusAction selected) {
        this.selected = null;
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // change the choices.
        this.items = new ArrayList(items);
        this.selected = selected;
    }

    public final Object getSelectedItem() {
        return selected;
    }

    public final void setSelectedItem(Object selected) {
        // Any value that is not a PromedicusAction throws ClassCastException here; null is
        // accepted.
        this.selected = (PromedicusAction) selected;
    }

    public final void addListDataListener(ListDataListener listener) {
    }

    public final Object getElementAt(int index) {
        return items.get(index);
    }

    public final int getSize() {
        return items.size();
    }

    public final void removeListDataListener(ListDataListener listener) {
    }
}
