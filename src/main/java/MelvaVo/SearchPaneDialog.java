/*
 * Wraps a search pane given by the caller in a modal dialog with an action button and Cancel, and
 * returns the rows the user selected. create builds the dialog. showAndGetSelections then blocks
 * on the modal setVisible until a button hides the window, and reads the accepted flag that only
 * the action button sets.
 */
package MelvaVo;

import GuiUtilities.Util.SearchPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog around a search pane: the user searches, selects rows of the results and presses
 * the action button (e.g. "Add Cases") to take them.
 */
public final class SearchPaneDialog extends JDialog
{
    private final SearchPane searchPane;
    /**
     * Written by the action button's listener and read by showAndGetSelections once setVisible
     * returns.
     */
    private boolean accepted = false;

    private SearchPaneDialog(Window owner, SearchPane searchPane, String actionText, Icon actionIcon, String title)
    {
        super(owner, title);
        // Modality makes the setVisible(true) in showAndGetSelections block until the dialog is
        // hidden.
        setModal(true);
        this.searchPane = searchPane;
        JButton actionButton = new JButton(actionText, actionIcon);
        actionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is set before hiding, because hiding lets showAndGetSelections continue
                // and read it.
                accepted = true;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves accepted false, and closing the window frame does too, so both
                // lead to a null result.
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(actionButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(searchPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers the action button.
        getRootPane().setDefaultButton(actionButton);
        pack();
        setLocationRelativeTo(owner);
    }

    public static SearchPaneDialog create(Window owner, SearchPane searchPane, String actionText, Icon actionIcon, String title)
    {
        return new SearchPaneDialog(owner, searchPane, actionText, actionIcon, title);
    }

    /**
     * Shows the dialog until it is closed.
     *
     * @return the selected results, or null when the dialog was cancelled
     */
    public final List showAndGetSelections()
    {
        // Reset on each showing, so cancelling after an earlier accept returns null instead of
        // selections.
        accepted = false;
        setVisible(true);
        if (!accepted)
        {
            return null;
        }
        // The master selections are copied into a new list, so the caller holds a list apart from
        // the panel's own collection.
        return new ArrayList(searchPane.getMasterDetailPanel().getMasterSelections());
    }
}
