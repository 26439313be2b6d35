package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.GridLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The login panel of the viewer: the server to connect to (from the bookmarks of the base URL,
 * or chosen in the bookmark window its Bookmarks button opens), the user name and password, and
 * the colours the viewer's controls use. While a login runs it shows the progress.
 */
public class ColorScheme extends JPanel implements ProgressView
{
    public static final Color SELECT_COLOR = new Color(0x33, 0x66, 0xcc);
    public static final Color FOCUS_FOREGROUND = Color.WHITE;
    public static final Color LINK_COLOUR = new Color(0x00, 0x33, 0x99);
    /**
     * Shared by every panel and read by refreshPalette; resetDefaults puts SELECT_COLOR back for
     * all panels, though it repaints only the one it is given.
     */
    public static Color selectionColor = SELECT_COLOR;

    public final URL baseUrl;
    public final boolean standalone;
    public final boolean cdViewer;

    private final DefaultComboBoxModel servers = new DefaultComboBoxModel();
    private final JTextField userField;
    private final JPasswordField passwordField = new JPasswordField(16);
    private final JCheckBox sharedBox = new JCheckBox("Remember this login for all users");
    private final LoginOptions options = new LoginOptions();
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final ColorSchemeSelectionListener bookmarkListener = new ColorSchemeSelectionListener(this);

    /**
     * @param baseUrl    the server given on the command line, or null
     * @param userName   the user given on the command line, or null
     * @param standalone whether the viewer runs without a PACS (no password is asked)
     * @param cdViewer   whether the viewer runs from a CD (no login at all)
     */
    public ColorScheme(URL baseUrl, String userName, boolean standalone, boolean cdViewer)
    {
        super(new BorderLayout(5, 5));
        this.baseUrl = baseUrl;
        this.standalone = standalone;
        this.cdViewer = cdViewer;
        // With no user on the command line, the last user name saved in the launcher settings is
        // filled in.
        this.userField = new JTextField(userName == null
            ? ViewerPreferences.getInstance().launcherSettings.getLastUsername() : userName, 16);

        // With a base URL the list holds only that one server; otherwise it holds the saved
        // bookmarks. The first element added becomes the selection. With no bookmarks nothing is
        // selected, and promptLogin then returns null.
        final List sources = new ArrayList(sourcesFor(baseUrl));
        for (int i = 0; i < sources.size(); i++) {
            servers.addElement(sources.get(i));
        }

        final JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(new JLabel("Server"));
        form.add(new JComboBox(servers));
        form.add(new JLabel("User"));
        form.add(userField);
        // The password field exists even when its row is left out, so promptLogin still reads it
        // in standalone mode.
        if (!standalone) {
            form.add(new JLabel("Password"));
            form.add(passwordField);
        }
        // The bookmark chosen in the bookmark window becomes the server of this login.
        GlobalEvents.getInstance().addListener(PaletteSelectionEvent.class, bookmarkListener);
        final JButton bookmarks = new JButton("Bookmarks...");
        bookmarks.setActionCommand(ProductInfo.EDIT_BOOKMARKS_COMMAND);
        bookmarks.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The login dialog is modal. Without this exclusion the bookmark window it opens
                // would be blocked and could not be used to choose a server.
                BookmarkFrame.getInstance().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                BookmarkFrame.getInstance().show();
            }
        });
        // The empty label fills the left cell of the two-column grid, so the button sits in the
        // field column.
        form.add(new JLabel());
        form.add(bookmarks);
        add(form, BorderLayout.NORTH);
        sharedBox.addActionListener(new ColorSchemeToggleListener(this));
        options.add(sharedBox);
        add(options, BorderLayout.CENTER);
        final JPanel status = new JPanel(new BorderLayout());
        status.add(statusLabel, BorderLayout.NORTH);
        status.add(progressBar, BorderLayout.SOUTH);
        add(status, BorderLayout.SOUTH);
    }

    /**
     * The options under the login form; they are greyed out while inactive.
     */
    public static final class LoginOptions extends JPanel
    {
        LoginOptions()
        {
            super(new GridLayout(0, 1));
        }

        public void setActive(boolean active)
        {
            for (int i = 0; i < getComponentCount(); i++) {
                // Check boxes stay enabled whatever the state, so the shared-login box can always
                // be toggled; only the other components follow active.
                getComponent(i).setEnabled(active || getComponent(i) instanceof JCheckBox);
            }
        }
    }

    /**
     * The servers a login can go to: the base URL given on the command line, or else the
     * bookmarks saved on this machine.
     */
    public static Collection sourcesFor(URL baseUrl)
    {
        if (baseUrl == null) {
            return ViewerPreferences.getInstance().launcherSettings.getBookmarks();
        }
        return Collections.singletonList(itemFor(new UrlEntry(baseUrl)));
    }

    public static UrlEntry itemFor(UrlEntry entry)
    {
        return entry;
    }

    public static DefaultComboBoxModel selectionModelOf(ColorScheme scheme)
    {
        return scheme.servers;
    }

    public static JCheckBox checkBoxOf(ColorScheme scheme)
    {
        return scheme.sharedBox;
    }

    public static LoginOptions optionsOf(ColorScheme scheme)
    {
        return scheme.options;
    }

    /**
     * Makes the given entry the selected server; a null entry clears the selection.
     */
    public static void setItem(ColorScheme scheme, UrlEntry entry)
    {
        // Entries are compared with equals. A bookmark not yet in the list is added once, never
        // twice, and then selected.
        if (entry != null && scheme.servers.getIndexOf(entry) < 0) {
            scheme.servers.addElement(entry);
        }
        scheme.servers.setSelectedItem(entry);
    }

    /**
     * Repaints the panel in the current selection colour.
     */
    public static void refreshPalette(ColorScheme scheme)
    {
        // Only the progress bar takes the selection colour.
        scheme.progressBar.setForeground(selectionColor);
        scheme.repaint();
    }

    /**
     * Puts back the default selection colour.
     */
    public static void resetDefaults(ColorScheme scheme)
    {
        selectionColor = SELECT_COLOR;
        refreshPalette(scheme);
    }

    /**
     * Asks for the login. Returns the chosen server, user and password, or null when the user
     * cancelled or chose no server.
     */
    public static Bookmark promptLogin(ColorScheme scheme)
    {
        // The panel itself is the dialog's message. The selected server is read once the dialog
        // closes, whatever button was pressed.
        final int answer = JOptionPane.showConfirmDialog(null, scheme, "Login", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
        final UrlEntry server = (UrlEntry) scheme.servers.getSelectedItem();
        if (answer != JOptionPane.OK_OPTION || server == null) {
            return null;
        }
        return new Bookmark(server, scheme.userField.getText(), new String(scheme.passwordField.getPassword()),
            scheme.sharedBox.isSelected());
    }

    /**
     * The bar's range is 0 to 100, and its model clamps values outside it.
     */
    public void setProgress(int i)
    {
        progressBar.setValue(i);
    }

    public void setMessage(String message)
    {
        statusLabel.setText(message);
    }

    public void setStatus(String summary, String details)
    {
        // The summary is shown in the label and the details only as its tool tip.
        statusLabel.setText(summary);
        statusLabel.setToolTipText(details);
    }

    public void dispose()
    {
        setVisible(false);
    }

    /**
     * Puts away the progress of a failed login: the form itself stays, with its status, for the
     * next prompt.
     */
    public void hide()
    {
        // Only the bar is reset; the status text stays for the next prompt.
        progressBar.setValue(0);
    }

    public Component getComponent()
    {
        return this;
    }
}
