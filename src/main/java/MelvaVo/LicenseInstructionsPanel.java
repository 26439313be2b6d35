/*
 * Wizard panel showing the workstation's hardware ID in a read-only field under a label, above
 * fixed numbered instructions for getting a license file on another machine. The label starts
 * empty, and the static updateHardwareId fills in the workstation name later.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class LicenseInstructionsPanel extends LabeledSeparatorPanel
{
    private final static String INSTRUCTIONS_TEXT =
        "1. Write down the Hardware ID above (or press Ctrl+V to paste it into another application, such as Notepad.)\n\n" +
        "2. Go to another workstation that has Internet access and enter the following URL in your Web browser: https://www.store.example/en/estore.php\n\n" +
        "3. Purchase an MelvaVo Workstation license using the Hardware ID provided. \n\n" +
        "4. Save the license file and transfer it back to this workstation. \n\n" +
        "Once the license file has been saved to a directory on this workstation, click Next to continue.";

    private JLabel hardwareIdLabel;

    /**
     * Private, so outside code must build the panel through the PanelAccessToken constructor.
     */
    private LicenseInstructionsPanel()
    {
        super("Purchase MelvaVo Workstation License", "Complete the steps outlined below to obtain your valid license.");
        buildContent();
    }

    private void buildContent()
    {
        JPanel contentPanel = new JPanel(new BorderLayout(20, 20));

        JPanel hardwarePanel = new JPanel(new GridLayout(2,1));
        String hardwareId = LicenseEnvironment.getHardwareId();
        JTextField hardwareIdField = new JTextField(hardwareId);
        hardwareIdField.setColumns(40);
        // Read-only, but the text can still be selected and copied.
        hardwareIdField.setEditable(false);
        // Empty until updateHardwareId supplies the workstation name.
        hardwareIdLabel = new JLabel("");
        hardwarePanel.add(hardwareIdLabel);
        hardwarePanel.add(hardwareIdField);

        contentPanel.add(hardwarePanel, BorderLayout.NORTH);
        JTextArea text = new JTextArea(INSTRUCTIONS_TEXT);
        text.setEditable(false);
        text.setOpaque(false);
        // Word wrapping lets the long instruction lines fit the panel's width instead of
        // stretching it.
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        contentPanel.add(text, BorderLayout.CENTER);

        add(contentPanel, BorderLayout.CENTER);
    }

    private void setHardwareIdText(String workstationName)
    {
        hardwareIdLabel.setText("Hardware ID for workstation \"" + workstationName + "\"");
    }

    /**
     * The token is not used, and a null token is accepted; it only marks which constructor outside
     * code may call.
     */
    public LicenseInstructionsPanel(PanelAccessToken token)
    {
        this();
    }

    /**
     * Static entry point that lets callers holding only a panel reference set the private label.
     */
    public static void updateHardwareId(LicenseInstructionsPanel panel, String workstationName)
    {
        panel.setHardwareIdText(workstationName);
    }

}
