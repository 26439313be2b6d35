/*
 * Popup menu listing an owner's markup tools. Tool entries become AcceleratorMenuItems in one
 * ButtonGroup, indexed by action command, so the owner can select a tool by name and read the
 * selection back. The menu is built once, in the constructor, from the owner's item list as it
 * stands then.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;

public final class ToolMenu extends JPopupMenu {

    private final MarkupFrameExtender owner;
    private Map buttonsByType;
    private ButtonGroup buttonGroup;

    public ToolMenu(MarkupFrameExtender owner, String label) {
        super(label);
        buttonsByType = new HashMap();
        this.owner = owner;
        buildMenu();
    }

    private AcceleratorMenuItem createMenuItem(MarkupToolEntry item) {
        return new AcceleratorMenuItem(
            ((ProtocolEntry) (item)).name, item.tooltip, IconLoader.load(item.iconName), false,
                owner.markupContextOf(owner));
    }

    private void buildMenu() {
        removeAll();
        setBorder(BorderFactory.createTitledBorder(getLabel()));
        this.buttonGroup = new ButtonGroup();

        ProtocolEntry item;
        for (Iterator i = owner.itemsOf(this.owner).iterator(); i.hasNext(); ) {
            item = (ProtocolEntry) i.next();

            // Entries that are not tool buttons get a separator and a ToolMenuItem from the owner;
            // they stay out of the group and the index, so selectItem cannot reach them.
            if (item.isToolButton()) {
                AcceleratorMenuItem button = createMenuItem((MarkupToolEntry) item);
                buttonGroup.add(button);
                String type = button.getActionCommand();
                buttonsByType.put(type, button);
                add(button);
            }
            else {
                addSeparator();
                add(owner.createToolButtonFor(owner, (MarkupToolEntry) item));
            }
        }

    }

    private void selectItem(String type) {
        AcceleratorMenuItem menuItem;

        // An unknown type is ignored; selecting an item deselects the group's previous one.
        if ((menuItem = (AcceleratorMenuItem) buttonsByType.get(type)) != null)
            menuItem.setSelected(true);
    }

    private String getSelectedCommand() {
        // ButtonGroup.getSelection returns null until some item is selected, so this expects an
        // earlier selection.
        return buttonGroup.getSelection().getActionCommand();
    }

    public static void selectItemOf(ToolMenu menu, String type) {
        menu.selectItem(type);
    }

    public static String selectedCommandOf(ToolMenu menu) {
        return menu.getSelectedCommand();
    }

}
