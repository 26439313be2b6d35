package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The preferences page of a modality's layout (hanging) protocols: their list in matching order,
 * with buttons to remove a protocol or move it up or down. A protocol captured from a window or
 * chosen for editing is shown here; the list is stored when the preferences are applied.
 */
public final class AdvancedLayoutPane extends FormPanel
{
    private final LayoutProtocolMenu layoutMenu;
    private final Modality modality;
    private final LayoutProtocols protocols;
    private final AdvancedLayoutPaneListModel listModel;
    private final JList list;

    public AdvancedLayoutPane(String title, ModalityToolConfig page, LayoutProtocolMenu layoutMenu, Modality modality)
    {
        super(title, page);
        this.layoutMenu = layoutMenu;
        this.modality = modality;
        // Read from the page's settings for this modality only.
        this.protocols = new LayoutProtocols(page.root, modality);
        // The model works on a copy, so edits reach the stored protocols only through onCleanup.
        this.listModel = new AdvancedLayoutPaneListModel(this, new ArrayList(protocols.getProtocols()));
        this.list = new JList(listModel);
        // Remove and move act on one protocol at a time.
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /** The list the list model's events come from. */
    public static JList getListSource(AdvancedLayoutPane pane)
    {
        return pane.list;
    }

    public void onInitialize()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Remove", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                LayoutProtocol selected = (LayoutProtocol) list.getSelectedValue();
                if (selected != null) {
                    listModel.remove(selected);
                }
            }
        }));
        buttons.add(button("Move Up", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                move(-1);
            }
        }));
        buttons.add(button("Move Down", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                move(1);
            }
        }));
        panel.add(buttons, BorderLayout.SOUTH);
        addLabeled("Layout protocols for " + modality.getModalityString(), panel);
    }

    private static JButton button(String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /** Moves the selected protocol by one place; protocols are matched in list order. */
    private void move(int step)
    {
        int index = list.getSelectedIndex();
        int target = index + step;
        // Nothing happens with no selection or at either end; for example index 0 with step -1
        // gives target -1.
        if (index < 0 || target < 0 || target >= listModel.getSize()) {
            return;
        }
        listModel.swap(index, target);
        // The moved protocol stays selected, so repeated clicks keep moving it.
        list.setSelectedIndex(target);
    }

    /** Stores the list when the preferences are applied. */
    public void onCleanup()
    {
        // Nothing is stored until the page runs its apply actions.
        page.onApply(new Runnable() {
            public void run()
            {
                // A fresh list, so later edits in the pane do not change what was stored.
                protocols.setProtocols(new ArrayList(listModel.getItems()));
            }
        });
    }

    /** Selects the protocol of that name, if the modality has one. */
    public void selectLayout(String name)
    {
        LayoutProtocol protocol = listModel.findByName(name);
        if (protocol != null) {
            list.setSelectedValue(protocol, true);
        }
    }

    /** Shows a protocol (a captured layout): it replaces the one of the same name or is added last. */
    public void showLayout(LayoutProtocol protocol)
    {
        LayoutProtocol existing = listModel.findByName(protocol.getName());
        if (existing != null) {
            // Replacing keeps the protocol's place in the matching order.
            listModel.replace(existing, protocol);
        } else {
            listModel.append(protocol);
        }
        list.setSelectedValue(protocol, true);
        // A protocol is now shown, so it can be edited from the layout menu.
        layoutMenu.setEditLayoutEnabled(true);
    }
}
