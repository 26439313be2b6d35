/*
 * A plain mutable holder for a viewer's layout, cursor, index, selection, mode and active flag,
 * exposed through ViewState2 getters and setters. It does no validation or locking. The mode
 * starts as ViewMode.MODE_ONE; the other fields start as null, zero or false.
 */
package MelvaVo;

public final class ViewerSettings implements ViewState2
{
    private GridView layout;
    private ViewLayout cursor;
    private int index;
    private ViewState selection;
    private ViewMode mode = ViewMode.MODE_ONE;
    private boolean active;

    public final void setLayout(GridView layout) { this.layout = layout; }
    public final GridView getLayout() { return layout; }

    public final void setCursor(ViewLayout cursor) { this.cursor = cursor; }
    public final ViewLayout getCursor() { return cursor; }

    public final void setIndex(int index) { this.index = index; }
    public final int getIndex() { return index; }

    public final ViewState getSelection() { return selection; }
    public final void setSelection(ViewState selection) { this.selection = selection; }

    public final ViewMode getMode() { return mode; }
    public final void setMode(ViewMode mode) { this.mode = mode; }

    public final boolean isActive() { return active; }
    public final void setActive(boolean active) { this.active = active; }
}
