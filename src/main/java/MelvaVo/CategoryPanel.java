/*
 * Shows one profile category in a single-selection list whose buttons act on the selected profile.
 * All three buttons go through profileAction. It captures the selection, runs the accessor call
 * through the shared CallTaskRunner, and on success reloads the whole enclosing
 * RoamingProfilePanel; on failure it shows an error dialog. The buttons are enabled only when
 * three conditions hold: the panel is not busy, the last load did not fail, and a real
 * ProfileIdentifier is selected. setBusy, markLoadFailed, setProfiles and reset each change that
 * state and then call updateButtons.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The roaming profiles of one category (general settings or layouts): a list of the user's
 * profiles with buttons to restore the selected one into this viewer, update it from the current
 * settings, or delete it on the server.
 */
public final class CategoryPanel extends JPanel
{
    public final Category category;
    private final ProfileAccessor profileAccessor;
    private final CallTaskRunner loader;
    private final JList profileList = new JList();
    private final JButton restoreButton = new JButton("Restore");
    private final JButton updateButton = new JButton("Update");
    private final JButton deleteButton = new JButton("Delete");
    /**
     * While busy, the list is disabled and all three buttons are off.
     */
    private boolean busy = false;
    /**
     * Set when the list holds the failure placeholder text rather than profiles; it keeps the
     * buttons off even if that text gets selected.
     */
    private boolean loadFailed = false;

    public CategoryPanel(ProfileAccessor profileAccessor, Category category, CallTaskRunner loader)
    {
        super(new BorderLayout(5, 5));
        this.profileAccessor = profileAccessor;
        this.category = category;
        this.loader = loader;
        profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change re-checks whether the buttons may be enabled.
        profileList.addListSelectionListener(e -> updateButtons());
        restoreButton.addActionListener(profileAction("Restoring profile", new ProfileTask() {
            public void run(ProfileIdentifier id) throws Exception {
                CategoryPanel.this.profileAccessor.restoreProfile(id);
            }
        }));
        updateButton.addActionListener(profileAction("Updating profile", new ProfileTask() {
            public void run(ProfileIdentifier id) throws Exception {
                CategoryPanel.this.profileAccessor.updateProfile(id);
            }
        }));
        deleteButton.addActionListener(profileAction("Deleting profile", new ProfileTask() {
            public void run(ProfileIdentifier id) throws Exception {
                CategoryPanel.this.profileAccessor.removeProfile(id);
            }
        }));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(restoreButton);
        buttons.add(updateButton);
        buttons.add(deleteButton);
        add(new JScrollPane(profileList), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // The panel starts with an empty list, so every button starts disabled.
        reset();
    }

    private interface ProfileTask
    {
        void run(ProfileIdentifier id) throws Exception;
    }

    /**
     * The description prefixes the failure message, for example "Deleting profile failed: "
     * followed by the formatted error.
     */
    private ActionListener profileAction(final String description, final ProfileTask task)
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The id is taken at click time and held final, so the task acts on that profile
                // even if the selection changes before the task runs.
                final ProfileIdentifier id = (ProfileIdentifier) profileList.getSelectedValue();
                if (id == null)
                {
                    return;
                }
                // The task returns the id it acted on as its result.
                loader.runTask(new Callable() {
                    public Object call() throws Exception {
                        task.run(id);
                        return id;
                    }
                }, new CallAdapter() {
                    public void handleSuccess(Object result) {
                        // Reloading goes through the ancestor panel so every category reflects the
                        // server's new state; if this panel is not inside a RoamingProfilePanel,
                        // nothing is reloaded.
                        RoamingProfilePanel parent = (RoamingProfilePanel) SwingUtilities.getAncestorOfClass(RoamingProfilePanel.class, CategoryPanel.this);
                        if (parent != null)
                        {
                            parent.loadProfiles();
                        }
                    }

                    public void handleException(Exception error) {
                        // The dialog is placed on this panel's window.
                        MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(CategoryPanel.this),
                                description + " failed: " + formatError(error), "Roaming Profile Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        };
    }

    /**
     * The message of an error, or its class name when it has none.
     */
    public static String formatError(Throwable error)
    {
        String message = error.getMessage();
        // Example: an exception with a null or empty message is shown by its class name, such as
        // "java.lang.NullPointerException".
        return message == null || message.length() == 0 ? error.getClass().getName() : message;
    }

    public final void setBusy(boolean busy)
    {
        this.busy = busy;
        // Disabling the list stops the selection from changing while a task is in progress.
        profileList.setEnabled(!busy);
        updateButtons();
    }

    public final void markLoadFailed()
    {
        loadFailed = true;
        // The placeholder is a String, not a ProfileIdentifier, so updateButtons keeps the buttons
        // disabled for it.
        profileList.setListData(new Object[] {"(profiles could not be retrieved)"});
        updateButtons();
    }

    public final void setProfiles(ProfileIdentifierCollection profiles)
    {
        loadFailed = false;
        // JList.setListData installs a new model and clears the selection, so the buttons stay off
        // until a profile is picked again.
        profileList.setListData(profiles.getProfileIdentifiers().toArray());
        updateButtons();
    }

    public final void reset()
    {
        loadFailed = false;
        profileList.setListData(new Object[0]);
        updateButtons();
    }

    private void updateButtons()
    {
        // The instanceof check is false both for no selection (null) and for the failure
        // placeholder text.
        boolean selected = !busy && !loadFailed && profileList.getSelectedValue() instanceof ProfileIdentifier;
        restoreButton.setEnabled(selected);
        updateButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }
}
