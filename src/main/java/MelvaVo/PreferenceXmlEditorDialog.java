/*
 * A modal dialog: the constructor fills the text area with the session's preference store in XML
 * form, and the Apply and Cancel buttons share the dialog's lifetime. Apply calls apply() and
 * closes the dialog only when it returns true, so a rejected document stays on screen for
 * correcting. Cancel closes it without importing anything.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Debug editor of the user preferences as a java.util.prefs XML document: Apply imports the
 * edited document into the user's preferences and saves them.
 */
public final class PreferenceXmlEditorDialog extends JDialog
{
    private final BaseViewerFrame owner;
    private final JTextArea textArea = new JTextArea();

    public PreferenceXmlEditorDialog(BaseViewerFrame owner, String title)
    {
        super(owner, title, true);
        this.owner = owner;
        textArea.setText(owner.session.preferenceStore.toXmlString());
        // Starts the caret at the beginning so the view opens at the top of the document.
        textArea.setCaretPosition(0);
        JScrollPane scroller = new JScrollPane(textArea);
        // A fixed preferred size for the scroll pane, so pack() gives a 600 by 450 text view
        // however long the document is.
        scroller.setPreferredSize(new Dimension(600, 450));
        JButton apply = new JButton(ProductInfo.APPLY_LABEL);
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (apply())
                {
                    dispose();
                }
            }
        });
        JButton cancel = new JButton(ProductInfo.CANCEL_LABEL);
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        buttons.add(cancel);
        getContentPane().add(scroller, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * False, after telling the user why, when the document cannot be imported.
     */
    private boolean apply()
    {
        try
        {
            // The edited text becomes UTF-8 bytes for importPreferences, which places the values
            // in the preference tree the document names. An UnsupportedEncodingException from
            // getBytes is an IOException and is handled by the first catch.
            Preferences.importPreferences(new ByteArrayInputStream(textArea.getText().getBytes("UTF-8")));
            // Runs only after the import succeeded; a failed import skips the save.
            owner.session.preferenceStore.save();
            return true;
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        catch (InvalidPreferencesFormatException e)
        {
            JOptionPane.showMessageDialog(this, "Invalid preferences document:\n" + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        catch (java.util.prefs.BackingStoreException e)
        {
            // This exception can only come from the store's save, because importPreferences
            // declares none, so the import has already run when it is reported.
            JOptionPane.showMessageDialog(this, "Unable to save the preferences:\n" + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        // Returning false after any failure keeps the dialog open.
        return false;
    }
}
