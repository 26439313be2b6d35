package MelvaVo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard page where the user chooses a licence file; on Next it is checked and installed, and
 * the wizard finishes only when it is usable.
 */
public final class LicenseValues extends PanelDescriptor
{
    public static final String IDENTIFIER = LicenseKeys.LICENSE_KEY_PREFIX + "FilePanelDescriptor";
    public static final String DESCRIPTOR_KEY = IDENTIFIER;
    /**
     * Without Internet access the user fetches the file elsewhere and installs it here.
     */
    public static final String NO_INTERNET_ACCESS = IDENTIFIER;

    private final JTextField pathField = new JTextField(30);
    /**
     * A space rather than an empty text keeps the label's height before any result is shown.
     */
    private final JLabel resultLabel = new JLabel(" ");

    public LicenseValues()
    {
        super(IDENTIFIER, new JPanel(new BorderLayout(5, 5)));
        JPanel panel = (JPanel) component;
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(component) == JFileChooser.APPROVE_OPTION)
                {
                    pathField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        JPanel row = new JPanel(new BorderLayout(5, 5));
        row.add(pathField, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        panel.add(new JLabel("Choose the file you received:"), BorderLayout.NORTH);
        panel.add(row, BorderLayout.CENTER);
        panel.add(resultLabel, BorderLayout.SOUTH);
    }

    /**
     * Installs the chosen file; Finish when its state is usable, else the page stays.
     */
    public final Object getState()
    {
        String path = pathField.getText().trim();
        if (path.length() == 0)
        {
            // A blank path installs nothing and keeps the wizard on this page.
            return null;
        }
        // The install reads the path from the shared model, so it is put there first.
        LicensingContext.model.setProperty(ViewerProperties.FILE_PATH, path);
        // The install's message is shown to the user whatever the outcome.
        resultLabel.setText(LicenseManager.installLicenseFile(LicensingContext.model));
        // The state is read back from the model after the install.
        LicenseState state = (LicenseState) LicensingContext.model.getProperty(ViewerProperties.VALIDATION);
        // Null keeps the page open so that another file can be chosen.
        return LicenseManager.isActiveState(state) ? finishIdentifier : null;
    }

    public final Object getData()
    {
        return LicensingPanelDescriptor.IDENTIFIER;
    }
}
