/*
 * Dialog that asks for a length in centimetres. ok parses the text field, and only a parse that
 * succeeds sets lengthCm, marks confirmed and disposes the window. cancel disposes without
 * touching confirmed. Callers check isConfirmed and then read getLengthCm once the dialog has
 * closed.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class CalibrationDialog extends EnhancedDialog {

	private JTextField lengthField;
	public double lengthCm;
	public boolean confirmed;

	public CalibrationDialog(BaseViewerFrame owner) {
		super(owner, "Calibrate Measurement", true);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(4, 16, 4, 16));
		// The pattern passed here matches any character that is not a digit or a dot.
		lengthField = new ConstrainedTextField("", 8, "[^\\d\\.]", 8);
		lengthField.setHorizontalAlignment(JTextField.RIGHT);

		JLabel messageLabel = new JLabel(GuiUtilities.getHtmlLabel("Enter length in cm: ", "/Viewer/Gui/Icons/calibrate.png", true));
		messageLabel.setBorder(new EmptyBorder(10, 0, 20, 0));
		mainPanel.add("North", messageLabel);
		mainPanel.add("Center", lengthField);
		mainPanel.add("South", createButtonPanel());
		getContentPane().add(mainPanel);
		pack();
		setResizable(false);
		GuiUtilities.centerWindowOnParent(owner, this);
		confirmed = false;
	}

	private Component createButtonPanel() {
		Box box = new Box(BoxLayout.X_AXIS);
		box.setBorder(new EmptyBorder(20, 0, 10, 0));
		// Glue before, between and after the buttons spreads them evenly across the row.
		box.add(Box.createGlue());
		final JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");
		// One listener serves both buttons: any source other than okButton is treated as cancel.
		ActionListener listener = new ActionListener() {

			public final void actionPerformed(ActionEvent event) {
				if (okButton == event.getSource())
					ok();
				else
					cancel();
			}
		};
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);
		box.add(okButton);
		box.add(Box.createGlue());
		box.add(cancelButton);
		box.add(Box.createGlue());
		return box;
	}

	public final void ok() {
		try {
			// Text such as "", "." or "1.2.3" throws NumberFormatException here, while "2.5" gives
			// 2.5.
			lengthCm = Double.parseDouble(lengthField.getText());
		} catch (NumberFormatException exception) {
			MultiMonitorOptionDialog.showConfirmDialog(this, "You have entered an invalid value.\nPlease enter a valid number.", "Calibration", JOptionPane.DEFAULT_OPTION, JOptionPane.OK_OPTION);
			// Returning without dispose keeps the dialog open for another try, with confirmed
			// still false.
			return;
		}
		confirmed = true;
		dispose();
	}

	public final void cancel() {
		dispose();
	}

	public final boolean isConfirmed() {
		return confirmed;
	}

	public final double getLengthCm() {
		return lengthCm;
	}
}
