/*
 * Modal dialog that shows the session's preference store as read-only XML text, with one Ok button
 * below it. The constructor builds a bordered panel, puts the scrolling text in its center and the
 * button row at its south edge, then packs, sets the size and centers the dialog on the parent
 * frame. Ok and cancel both just dispose the dialog.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public final class PreferencesXmlDialog extends EnhancedDialog implements ActionListener {
	private BaseViewerFrame parentWindow;
	private JButton okButton;

	public PreferencesXmlDialog(final BaseViewerFrame baseViewerFrame) {
		super(baseViewerFrame, "User Preferences XML Document", true);
		this.parentWindow = baseViewerFrame;
		final JPanel contentPane;
		(contentPane = new JPanel(new BorderLayout())).setBorder(new EmptyBorder(8, 8, 8, 8));
		this.addPreferencesText(contentPane);
		this.addButtons(contentPane);
		this.setContentPane(contentPane);
		this.pack();
		// pack lays the components out first; this fixed size then replaces the packed size, and
		// the user may resize afterwards.
		this.setSize(600, 450);
		this.setResizable(true);
		GuiUtilities.centerWindowOnParent(baseViewerFrame, this);
	}

	private void addPreferencesText(final JPanel panel) {
		final JEditorPane contentArea;
		(contentArea = new JEditorPane("UTF-8", this.parentWindow.session.preferenceStore.toXmlString())).setEditable(false);
		final JScrollPane component;
		(component = new JScrollPane(contentArea)).setPreferredSize(new Dimension(400, 0));
		panel.add("Center", component);
	}

	private void addButtons(final JPanel panel) {
		final Box box;
		(box = new Box(0)).setBorder(new EmptyBorder(8, 8, 8, 8));
		box.add(Box.createGlue());
		box.add(this.okButton = new JButton("Ok"));
		this.okButton.addActionListener(this);
		// As the default button, Ok also fires when Enter is pressed.
		this.getRootPane().setDefaultButton(this.okButton);
		box.add(Box.createGlue());
		panel.add("South", box);
	}

	public void ok() {
		this.dispose();
	}

	@Override
	public void cancel() {
		this.dispose();
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		// Ok is the only source this dialog registers itself with.
		if (actionEvent.getSource() == this.okButton) {
			this.ok();
		}
	}
}
