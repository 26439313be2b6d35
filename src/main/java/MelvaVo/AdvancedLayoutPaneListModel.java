/*
 * Adapts a caller-supplied list of LayoutProtocol entries to Swing's ListModel for the advanced
 * layout pane. Lookups read the shared items list directly. remove, replace, insert and swap edit
 * that list and then push a ListDataEvent through fireEvent. The model keeps the list it was
 * given, so edits made through getItems or the public field show up here but raise no event.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class AdvancedLayoutPaneListModel implements ListModel {
    public List items;
    private List listeners;
    private final AdvancedLayoutPane owner;

    public AdvancedLayoutPaneListModel(AdvancedLayoutPane owner, List items) {
        this.owner = owner;
        this.listeners = new ArrayList();
        this.items = items;
    }

    public final void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    public final void removeListDataListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    public final Object getElementAt(int index) {
        return items.get(index);
    }

    public final int getSize() {
        return items.size();
    }

    /**
     * Builds a new list of names in row order, so changing it leaves the model untouched.
     */
    public final List getNames() {
        List names = new ArrayList();

        for (LayoutProtocol layout : (List<LayoutProtocol>)items) {
            names.add(layout.getName());
        }

        return names;
    }

    public final int indexOf(LayoutProtocol layout) {
        return items.indexOf(layout);
    }

    public final LayoutProtocol get(int index) {
        return (LayoutProtocol) getElementAt(index);
    }

    /**
     * Returns the first layout whose name equals the argument, so later duplicates are never
     * found, or null when nothing matches.
     */
    public final LayoutProtocol findByName(String name) {

        for (LayoutProtocol layout : (List<LayoutProtocol>)items) {
            if(layout.getName().equals(name)) {
                return layout;
            }
        }

        return null;
    }

    public final List getItems() {
        return items;
    }

    public final void remove(LayoutProtocol layout) {
        int indexOf;

        // Fires only when the layout was present. The index is taken before removal so the event
        // names the row the layout occupied; type 2 is ListDataEvent.INTERVAL_REMOVED.
        if((indexOf = items.indexOf(layout)) > -1) {
            items.remove(layout);
            fireEvent(new ListDataEvent(this, 2, indexOf, indexOf));
        }

    }

    public final void replace(LayoutProtocol oldItem, LayoutProtocol newItem) {
        // oldItem must be in the list; otherwise indexOf gives -1 and set(-1, ...) throws
        // IndexOutOfBoundsException.
        int indexOf = items.indexOf(oldItem);
        items.set(indexOf, newItem);
        fireEvent(new ListDataEvent(AdvancedLayoutPane.getListSource(owner), 0, indexOf, indexOf));
    }

    public final int insert(int index, LayoutProtocol item) {
        int zero = 0;
        int insertIndex;

        // Inserts after the given index, or appends when there is no selection or it is the last row
        if(index != -1 && index != getSize() - 1) {
            items.add(index + 1, item);
            insertIndex = index + 1;
        } else {
            items.add(item);
            insertIndex = items.size() - 1;
        }

        // Type 1 is INTERVAL_ADDED, and the range runs to the last row because every later row
        // shifted. For example, inserting after row 0 of three items reports rows 1 to 3.
        fireEvent(new ListDataEvent(this, 1, insertIndex, items.size() - 1));
        return insertIndex;
    }

    public final int append(LayoutProtocol item) {
        return insert(-1, item);
    }

    /**
     * Overwrites the row and returns its index without firing any event.
     */
    public final int setAt(int index, LayoutProtocol item) {
        items.set(index, item);
        return index;
    }

    public final void swap(int first, int second) {
        LayoutProtocol firstItem;

        if(second < first) {
            swap(second, second);
        }

        firstItem = get(first);
        LayoutProtocol secondItem = get(second);
        items.set(first, secondItem);
        items.set(second, firstItem);
        fireEvent(new ListDataEvent(this, 0, first, second));
    }

    /**
     * Hands each event to every registered listener's contentsChanged, in the order the listeners
     * were added.
     */
    private void fireEvent(ListDataEvent event) {
        for (ListDataListener listener : (List<ListDataListener>)listeners) {

            listener.contentsChanged(event);
        }
    }
}
