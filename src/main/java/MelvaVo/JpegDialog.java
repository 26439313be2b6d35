/*
 * Modal export dialog. The constructor fills its fields from the session's last SettingsPage, or
 * uses the home folder, and lays them out. Export builds a new SettingsPage and checks it with
 * isValid; only a valid one is stored in the session and sets accepted, while Cancel just hides
 * the dialog. Callers show the dialog, which blocks until it is hidden, then read accepted to
 * decide whether to export.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks where and how to export the images of the selected series as JPEG files: folder, file
 * name prefix, the image shown or all images, and the image size (or the size shown on screen).
 * Accepted settings are kept in the session for the next export of the same series.
 */
public final class JpegDialog extends JDialog
{
	private final BaseViewerFrame viewer;
	/**
	 * Stays false on Cancel or when the window is closed; it is set only once the settings pass
	 * isValid.
	 */
	public boolean accepted = false;

	private final JTextField folderField = new JTextField(30);
	private final JTextField prefixField = new JTextField("image", 15);
	private final JRadioButton currentImageButton = new JRadioButton("Current image", true);
	private final JRadioButton allImagesButton = new JRadioButton("All images of the series");
	private final JCheckBox displaySizeBox = new JCheckBox("Use the size shown on screen", true);
	private final JTextField widthField = new JTextField("512", 5);
	private final JTextField heightField = new JTextField("512", 5);
	private final JCheckBox fitBox = new JCheckBox("Fit image to size", true);

	public JpegDialog(BaseViewerFrame viewer)
	{
		super(viewer, "Export JPEG Images", true);
		this.viewer = viewer;
		SettingsPage last = viewer.session.getSettingsPage();
		if (last != null)
		{
			folderField.setText(last.file == null ? "" : last.file.getPath());
			prefixField.setText(last.prefix);
			allImagesButton.setSelected(last.allImages);
			// The stored hidden flag drives the screen-size box, and fitBox shows the inverse of
			// readOnly; accept writes both back the same way.
			displaySizeBox.setSelected(last.hidden);
			widthField.setText(String.valueOf(last.getSize().width));
			heightField.setText(String.valueOf(last.getSize().height));
			fitBox.setSelected(!last.readOnly);
		}
		else
		{
			// No earlier export, so the folder starts as the user's home folder.
			folderField.setText(System.getProperty("user.home"));
		}
		ButtonGroup range = new ButtonGroup();
		range.add(currentImageButton);
		range.add(allImagesButton);

		JButton browse = new JButton("Browse...");
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser(folderField.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showDialog(JpegDialog.this, "Select") == JFileChooser.APPROVE_OPTION)
				{
					folderField.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		JPanel form = new JPanel(new GridLayout(0, 1, 3, 3));
		form.add(row(new JLabel("Folder:"), folderField, browse));
		form.add(row(new JLabel("File name prefix:"), prefixField));
		form.add(row(currentImageButton, allImagesButton));
		form.add(row(displaySizeBox));
		form.add(row(new JLabel("Width:"), widthField, new JLabel("Height:"), heightField));
		form.add(row(fitBox));

		JButton ok = new JButton("Export");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accept();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in any field triggers Export.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(viewer);
	}

	/**
	 * Left-aligned row of the given components, in order.
	 */
	private static JPanel row(java.awt.Component... components)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < components.length; i++)
		{
			row.add(components[i]);
		}
		return row;
	}

	/**
	 * Keeps the settings and closes when they are valid, else says what is wrong.
	 */
	private void accept()
	{
		int width;
		int height;
		try
		{
			width = Integer.parseInt(widthField.getText().trim());
			height = Integer.parseInt(heightField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			// An unparsable width or height sets both to -1, which isValid rejects unless the
			// on-screen size is chosen; for example, width "abc" with that box checked still
			// passes the size check.
			width = -1;
			height = -1;
		}
		// Arguments go in the order SettingsPage takes them: inverted fit flag, 0, screen-size
		// flag, folder, series key, trimmed prefix, range flag and size; the constructor reads the
		// same fields back.
		SettingsPage settings = new SettingsPage(!fitBox.isSelected(), 0, displaySizeBox.isSelected(),
				new File(folderField.getText().trim()), seriesKeyOf(viewer), prefixField.getText().trim(),
				allImagesButton.isSelected(), new Dimension(width, height));
		ImageView view = viewer.imageArea.getSelectedSeriesView().getSelectedView();
		if (!isValid(viewer, view, settings))
		{
			MultiMonitorOptionDialog.showMessageDialog(this, "Please choose an existing folder you can write to, a file name prefix"
					+ " and a width and height of at least one pixel.", "Export JPEG Images", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Stored only after validation, so the next dialog opens with the last accepted values.
		viewer.session.setSettingsPage(settings);
		accepted = true;
		setVisible(false);
	}

	/**
	 * The key of the series shown in the selected view, which the quick export compares.
	 */
	private static Object seriesKeyOf(BaseViewerFrame viewer)
	{
		SeriesView seriesView = viewer.imageArea.getSelectedSeriesView();
		// Null when the selected series view has no series data, or its data has no imageEvents.
		if (seriesView.getSeriesData() == null || seriesView.getSeriesData().imageEvents == null)
		{
			return null;
		}
		return seriesView.getSeriesData().imageEvents;
	}

	/**
	 * Settings are valid when the folder is a writable directory, the prefix is not blank, the
	 * size (unless the shown size is used) is positive, and the view shows an image.
	 */
	public static boolean isValid(BaseViewerFrame viewer, ImageView view, SettingsPage settings)
	{
		// Stops at the first failure; the folder must be an existing writable directory. The
		// prefix length is tested as given, so the trimming in accept is what turns a blank prefix
		// into a rejected one.
		if (settings == null || settings.file == null || !settings.file.isDirectory() || !settings.file.canWrite())
		{
			return false;
		}
		if (settings.prefix == null || settings.prefix.length() == 0)
		{
			return false;
		}
		// Size is checked only when the on-screen size is not used; for example, 0x512 fails, but
		// it passes with the screen-size box checked.
		if (!settings.hidden && (settings.getSize().width < 1 || settings.getSize().height < 1))
		{
			return false;
		}
		// A null view, or one whose display state reports no image, fails even with otherwise
		// valid settings.
		return view != null && view.getDisplayState().isImageAvailable();
	}
}
