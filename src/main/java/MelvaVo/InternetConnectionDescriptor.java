/*
 * Wizard page with two exclusive radio buttons, with direct access preselected. getState reads the
 * choice and names the next page. getData names LicensingPanelDescriptor whatever the choice.
 */
package MelvaVo;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Wizard page asking whether this workstation reaches the Internet: directly, the licence is
 * fetched from the e-store; otherwise the user gets instructions to fetch it elsewhere.
 */
public final class InternetConnectionDescriptor extends PanelDescriptor
{
    public static final String IDENTIFIER = "InternetConnectionDescriptor";

    private final JRadioButton directButton = new JRadioButton("This workstation is connected to the Internet", true);
    private final JRadioButton noAccessButton = new JRadioButton("This workstation has no Internet access");

    public InternetConnectionDescriptor()
    {
        // Three grid rows hold the question label and the two buttons, with 5-pixel gaps.
        super(IDENTIFIER, new JPanel(new GridLayout(3, 1, 5, 5)));
        ButtonGroup group = new ButtonGroup();
        group.add(directButton);
        group.add(noAccessButton);
        JPanel panel = (JPanel) component;
        panel.add(new JLabel("How does this workstation connect to the Internet?"));
        panel.add(directButton);
        panel.add(noAccessButton);
    }

    public final Object getState()
    {
        if (directButton.isSelected())
        {
            // Records the connection type in the shared licensing model each time getState is
            // called with direct access selected; choosing no access sets nothing.
            LicensingContext.model.setProperty(ViewerProperties.INTERNET_CONNECTION_TYPE, ViewerProperties.connTypeToken);
            return "EStoreConnectionDescriptor";
        }
        return NoInternetAccessPanel.PANEL_DESCRIPTOR_NAME;
    }

    public final Object getData()
    {
        return LicensingPanelDescriptor.IDENTIFIER;
    }
}
