/*
 * A modal prompt that shows a warning icon, a message and a masked password field, and returns the
 * typed password as a String. showPassDialog builds, sizes and centres the dialog, then blocks in
 * setVisible until ok or cancel disposes it, and finally reads the result. initGui builds the
 * layout once, using a chain of add overloads that fill in GridBag defaults; ok stores the result
 * before disposing, while cancel disposes without storing anything.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Icon.IconCache;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

 public class PasswordDialog extends EnhancedDialog {
    private JLabel mLabel;
    private JPasswordField mPasswordField;
    private JPanel mButtonPanel;
    private JButton mOkButton;
    private JButton mCancelButton;
    /**
     * Stays null unless ok runs, so a cancelled or closed dialog makes showPassDialog return null.
     */
    private String mResult;
    private JLabel mIconLabel;


    public static String showPassDialog(JFrame owner, String message, String title) {
        PasswordDialog dialog = new PasswordDialog(owner, title, true);
        dialog.setMessage(message);

        // Packed again because setMessage changed the label's text, and so its preferred size,
        // after initGui's own pack.
        dialog.pack();
        GuiUtilities.centerWindowOnParent(owner, dialog);
        // Blocks here because the dialog is modal; control returns once ok or cancel has disposed
        // it.
        dialog.setVisible(true);
        return dialog.getResult();
    }

    public PasswordDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        initGui();
    }

    /**
     * Add a component to a container using pre configured gbc
     * @param container
     * @param c
     * @param gridx
     * @param gridy
     */
     private static void add(Container container, Component c, int gridx, int gridy) {
        // Each shorter overload defaults one more argument: a 1 by 1 span, fill NONE and weighty
        // 0.
        add(container, c, gridx, gridy, 1, 1);
     }

     private static void add(Container container, Component c, int gridx, int gridy, int gridwidth, int gridheight) {
        add(container, c, gridx, gridy, gridwidth, gridheight, GridBagConstraints.NONE);
     }

     private static void add(Container container, Component c, int gridx, int gridy, int gridwidth, int gridheight, int fill)
     {
         add(container, c, gridx, gridy, gridwidth, gridheight, fill, 0);
     }

     private static void add(Container container, Component c, int gridx, int gridy, int gridwidth, int gridheight, int fill, int weighty)
     {
         GridBagConstraints constraints = new GridBagConstraints();
         constraints.gridx = gridx;
         constraints.gridy = gridy;
         constraints.fill = fill;
         constraints.gridwidth = gridwidth;
         constraints.gridheight = gridheight;
         // Every cell gets a 3-pixel margin on each side and is anchored to the west edge of its
         // cell.
         constraints.insets = new Insets(3,3,3,3);
         constraints.anchor = GridBagConstraints.WEST;
         constraints.weighty = weighty;
         container.add(c,constraints);
     }

     private void initGui()
     {
         final Container contentPane = this.getContentPane();
         contentPane.setLayout(new GridBagLayout());

         IconCache cache = new IconCache();

         mIconLabel = new JLabel(cache.getImageIcon("/GuiUtilities/Icons/warning.png"));
         mIconLabel.setPreferredSize(new Dimension(50,50));
         // The icon fills column 0 across rows 0 to 2; the text and the field sit in column 1, and
         // the buttons span both columns on row 3.
         add(contentPane, mIconLabel, 0,0,1,3, GridBagConstraints.BOTH);

         //add a glue for the text panel so that the text and button are at the top
         add(contentPane, Box.createVerticalGlue(), 1,0,1,1,GridBagConstraints.BOTH,99);


         mLabel = new JLabel("");
         add(contentPane, mLabel,1,1);

         mPasswordField = new JPasswordField(9);
         mPasswordField.setEchoChar('*');
         // Nine columns set the field's preferred width; HORIZONTAL fill lets it stretch to the
         // column's width.
         add(contentPane,mPasswordField,1,2,1,1,GridBagConstraints.HORIZONTAL);


         mButtonPanel = new JPanel();
         mButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

         ActionListener okButtonListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 ok();
             }
         };
         mOkButton = new JButton("Ok");
         mOkButton.addActionListener(okButtonListener);
         mButtonPanel.add(mOkButton);

         ActionListener cancelButtonListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 cancel();
             }
         };
         mCancelButton = new JButton("Cancel");
         mCancelButton.addActionListener(cancelButtonListener);
         mButtonPanel.add(mCancelButton);

         add(contentPane,mButtonPanel,0,3,2,1,GridBagConstraints.HORIZONTAL);

         // Pressing Enter in the dialog triggers the Ok button.
         this.getRootPane().setDefaultButton(mOkButton);
         this.pack();
         this.setResizable(false);
     }

     public void setMessage(String message)
     {
         // Wrapped in HTML so that newlines become line breaks; a two-line message becomes
         // "<html>line1<br>line2</html>".
         mLabel.setText("<html>"+message.replaceAll("\n","<br>")+"</html>");
     }
     
     public String getResult()
     {
        return mResult;
     }

     public void ok()
     {
        // Copies the field's character array into the result before dispose closes the window.
        mResult = new String(mPasswordField.getPassword());
        this.dispose();
     }

     public void cancel()
     {
        this.dispose();
     }
 }
