/*
 * Builds the modal About dialog from ProductInfo and BuildInfo text and the logo icon, centres it
 * over the owner and shows it at once. OK disposes the dialog.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: the product, its version and build date, the company and the copyright; shown
 * at once, modal over the window.
 */
public final class AboutDialog extends JDialog
{
    public AboutDialog(BaseViewerFrame owner)
    {
        super(owner, "About " + ProductInfo.PRODUCT_NAME, true);
        // Zero rows with one column puts each added label on a row of its own, all of equal
        // height.
        JPanel text = new JPanel(new GridLayout(0, 1, 2, 2));
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        text.add(new JLabel(ProductInfo.PRODUCT_NAME, IconLoader.getIcon("logo.png"), JLabel.LEFT));
        text.add(new JLabel("Version " + ProductInfo.getVersion()));
        text.add(new JLabel("Built " + BuildInfo.getBuildDateString()));
        text.add(new JLabel(ProductInfo.COMPANY_FULL_NAME + "  " + ProductInfo.COMPANY_URL));
        text.add(new JLabel(ProductInfo.COPYRIGHT_NOTICE));
        JButton ok = new JButton(ProductInfo.OK_LABEL);
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The dialog is packed before it is placed, so setLocationRelativeTo centres it using its
        // real size.
        pack();
        setLocationRelativeTo(owner);
        // Because the dialog is modal, this call blocks, and the constructor returns only after
        // the dialog has closed.
        setVisible(true);
    }
}
