/*
 * Base for modal dialogs that edit a teaching collection. A subclass supplies the content panel,
 * the OK label and the ok() action, then calls layoutDialog to place that panel above an OK/Cancel
 * bar. showDialog blocks in the modal show() and then returns whatever the collection field holds,
 * so ok() has to set that field before it closes the dialog. Cancel only disposes the dialog and
 * leaves the field unchanged.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog for a teaching collection; showDialog() returns the resulting
 * collection.
 */
public abstract class AbstractTeachingCollectionDialog extends EnhancedDialog implements ActionListener
{
	public JButton okButton;
	public JButton cancelButton;

	public TeachingCollection collection;
	public EditorSettings callback;

	public abstract String getButtonLabel();

	public abstract JPanel createContentPanel();

	public abstract void ok();

	public void setCollection(TeachingCollection c)
	{
	}

	public AbstractTeachingCollectionDialog(Frame owner, String title, EditorSettings callback)
	{
		super(owner, title, true);
		this.callback = callback;
	}

	public AbstractTeachingCollectionDialog(Frame owner, TeachingCollection c, EditorSettings callback)
	{
		super(owner, "", true);
		this.callback = callback;
		setCollection(c);
	}

	public final void layoutDialog(Frame f)
	{
		getContentPane().setLayout(new BorderLayout());

		JPanel p = createContentPanel();
		// The button bar must be built before setDefaultButton, because createButtonBar is what
		// assigns okButton; in the other order the default button would be set from a field that
		// is still null.
		Box b = createButtonBar();

		getRootPane().setDefaultButton(okButton);
		getContentPane().add("Center", p);
		getContentPane().add("South", b);

		pack();
		GuiUtilities.centerWindowOnParent(f, this);
	}

	public void cancel()
	{
		dispose();
	}

	public final TeachingCollection showDialog()
	{
		// On a modal dialog, show() returns only after the dialog is hidden or disposed, so the
		// value read next is the one left by ok() or cancel().
		show();
		return collection;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
			ok();
		else
			cancel();
	}

	public final Box createButtonBar()
	{
		okButton = new JButton(getButtonLabel());
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonBox.add(Box.createGlue());
		buttonBox.add(okButton);
		buttonBox.add(Box.createGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createGlue());
		return buttonBox;
	}
}
