/*
 * Shows a modal dialog for creating or editing a bookmark with a server URL and an optional custom
 * name, and returns the edited entry or null when cancelled. The static entry points build the
 * dialog, center it on its owner and call show(), then read back the entry field that ok() or
 * cancel() left behind. ok() calls save(), which parses the URL, rejects a URL already in the
 * stored bookmark list unless it matches the entry's previous URL, and writes URL and label into
 * the entry object itself. The checkbox listener and setCustomNameEnabled share customName, so a
 * typed name survives turning the checkbox off and on.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class BookmarkEditDialog extends EnhancedDialog {

	/**
	 * The entry being edited; save() writes into it and cancel() sets it to null, so its value
	 * after show() returns is the dialog's result.
	 */
	private UrlEntry entry;
	/**
	 * Name last typed while the custom-name checkbox was on; it is shown again whenever the
	 * checkbox is switched back on.
	 */
	private String customName = "";
	
	/**
	 * One constraints object is reused for every addComponent call; each call overwrites the grid
	 * fields, while the insets set in buildLayout carry over to every component.
	 */
	private GridBagConstraints constraints;
	
	private JLabel urlLabel;
	private JTextField urlField;
	private JLabel nameLabel;
	private JTextField nameField;
	private JCheckBox customNameCheckBox;
	
	private JButton okButton;
	private JButton cancelButton;
	
	private static final int INSET = 5;
	
	public static UrlEntry createBookmark(final Frame owner) {
		final BookmarkEditDialog dialog = new BookmarkEditDialog(owner, "New Bookmark");
		return showDialog(dialog);
	}
	
	public static UrlEntry editBookmark(final Frame owner, final UrlEntry entry) {
		final BookmarkEditDialog dialog = new BookmarkEditDialog(owner, "Edit Bookmark", entry);
		return showDialog(dialog);
	}
	
	/**
	 * getBookmark is read only after show() returns, so the caller sees whatever ok() or cancel()
	 * left in entry.
	 */
	private static UrlEntry showDialog(final BookmarkEditDialog dialog) {
		GuiUtilities.centerWindowOnParent(dialog.getParent(), dialog);
		dialog.show();
		
		return dialog.getBookmark();
	}
	
	private UrlEntry getBookmark() {
		return entry;
	}
	
	private BookmarkEditDialog(final Frame owner, final String title) {
		// A new bookmark starts from an entry built with a null argument; getUrlText shows an
		// empty field whenever the entry's url is null.
		this(owner, title, new UrlEntry(null));
	}
	
	private BookmarkEditDialog(final Frame owner, final String title, final UrlEntry entry) {
		super(owner, title, true);
		
		this.entry = entry;
		// Seeding customName from the display name makes the first switch to a custom name start
		// from the current display name.
		customName = this.entry.getDisplayName();
		
		buildLayout();
	}
	
	private void buildLayout() {
		
		final GridBagLayout layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		
		constraints.insets = new Insets(
				INSET,
				INSET,
				INSET,
				INSET);
		
		//Server URL label
		urlLabel = new JLabel("Server URL");
		addComponent(urlLabel, 0, 0);
		
		//Server URL field
		urlField = new JTextField(getUrlText(), 24);
		// The URL field spans two columns and takes all extra width through weightx 1.
		addComponent(urlField, 1, 0, 2, 1, 1, 0, GridBagConstraints.HORIZONTAL);
		
		//Name label
		nameLabel = new JLabel("Name");
		addComponent(nameLabel, 0, 2);
		
		//Name field
		nameField = new JTextField(13);
		addComponent(nameField, 1, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL);
		
		//Use custom name checkbox
		customNameCheckBox = new JCheckBox("Use Custom Server Name");
		// On uncheck, the typed text is stored in customName before setCustomNameEnabled replaces
		// the field with entry.name; on check, it is restored. Example: type "Lab", uncheck (field
		// shows entry.name), check again (field shows "Lab").
		customNameCheckBox.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent event) {
				final boolean enabled = event.getStateChange() == ItemEvent.SELECTED;
				if (!enabled) {
					customName = nameField.getText();
				}
				setCustomNameEnabled(enabled);
			}
		});
		// The checkbox sits on row 1, between the URL row 0 and the name row 2.
		addComponent(customNameCheckBox, 0, 1, 2, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST);
		
		//OK/Cancel panel
		final Box okCancelPanel = Box.createHorizontalBox();
		
		//OK button
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				ok();
			}
		});
		okCancelPanel.add(okButton);
		okCancelPanel.add(Box.createHorizontalStrut(INSET));
		
		//Cancel button
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				cancel();
			}
		});
		okCancelPanel.add(cancelButton);

		constraints.anchor = GridBagConstraints.EAST;
		addComponent(okCancelPanel, 1, 3, 2, 1, 0, 0, GridBagConstraints.NONE);

		// Sets the checkbox from entry.hasLabel() and also fills nameField, since
		// setCustomNameEnabled sets its text.
		setCustomNameEnabled(entry.hasLabel());

		pack();
	}
	
	private String getUrlText() {
		if (entry.url == null) {
			return "";
		}
		return entry.url.toExternalForm();
	}
	
	/**
	 * setSelected fires the item listener only when the state actually changes; that listener
	 * calls back here with the same value, so the second pass leaves the same state. When
	 * disabled, the field is read-only and shows entry.name.
	 */
	private void setCustomNameEnabled(final boolean enabled) {
		customNameCheckBox.setSelected(enabled);
		nameField.setEnabled(enabled);
		nameField.setEditable(enabled);
		nameLabel.setEnabled(enabled);
		
		nameField.setText(enabled ? customName : entry.name);
	}
	
	private void addComponent(final JComponent component, final int gridx, final int gridy) {
		addComponent(component, gridx, gridy, 1, 1, 0, 0, GridBagConstraints.NONE);
	}
	
	private void addComponent(
			final JComponent component, 
			final int gridx, 
			final int gridy, 
			final int gridwidth, 
			final int gridheight, 
			final int weightx, 
			final int weighty, 
			final int fill) {
		addComponent(component, gridx, gridy, gridwidth, gridheight, weightx, weighty, fill, GridBagConstraints.CENTER);
	}
	
	private void addComponent(
			final JComponent component, 
			final int gridx, 
			final int gridy, 
			final int gridwidth, 
			final int gridheight, 
			final int weightx, 
			final int weighty, 
			final int fill, 
			final int anchor) {
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.fill = fill;
		constraints.anchor = anchor;
		getContentPane().add(component, constraints);
	}
	
	/**
	 * Returns true only when the URL parses and is not a duplicate. Only then is entry changed, so
	 * a failed save leaves the entry untouched and the dialog open. The duplicate check is skipped
	 * when the URL equals the entry's existing url, so saving an unchanged bookmark passes. The
	 * label becomes the trimmed name, or an empty string when the checkbox is off.
	 */
	private boolean save() {
		try {
			final URL actualUrl = UrlEntry.toUrl(urlField.getText());
			
			//Check if the bookmark is a duplicate unless it is the same as before
			if ((entry.url == null || !UrlEntry.urlsEqual(entry.url, actualUrl)) && isDuplicate(actualUrl)) {
				MultiMonitorOptionDialog.showMessageDialog(
						this, 
						"A bookmark with URL: '" + urlField.getText() + "' already exists. Please edit that bookmark instead.", 
						"Duplicate Bookmark", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			entry.url = actualUrl;
			entry.label = customNameCheckBox.isSelected() ? nameField.getText().trim() : "";

			return true;
		} catch (MalformedURLException mue) {
			MultiMonitorOptionDialog.showMessageDialog(
					this, 
					"Invalid URL: '" + urlField.getText() + "'", 
					"Invalid URL", 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	private static boolean isDuplicate(final URL url) {
		// Duplicate detection depends on UrlEntry equality, because contains compares with equals
		// against every stored bookmark.
		return ViewerPreferences.getInstance().launcherSettings.getBookmarks().contains(new UrlEntry(url));
	}
	
	public final void ok() {
		if (save()) {
			dispose();
		}
	}
	
	public final void cancel() {
		// A null entry is what tells the caller of createBookmark or editBookmark that the dialog
		// was cancelled.
		entry = null;
		dispose();
	}
	
	/**
	 * Opens the edit dialog on a sample entry and prints that entry's description, which was
	 * edited in place, or CANCELLED. It then exits the JVM once the dialog closes.
	 */
	private static void runStandalone() {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				try {
					final UrlEntry ihe = new UrlEntry(
							"Sample Vendor Ltd",
							"DEMOSRV",
							"http://demo-server.example",
							false);
					final Frame frame = new JFrame();
					final UrlEntry he = editBookmark(frame, ihe);
					System.out.println(he != null ? ihe.getDescription() : "CANCELLED!");
					System.exit(0);
				} catch (HeadlessException he) {
					he.printStackTrace();
				} catch (MalformedURLException mue) {
					mue.printStackTrace();
				}
			}
		});
	}
}
