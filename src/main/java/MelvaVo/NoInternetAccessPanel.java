/*
 * Wizard step for workstations without Internet access that shows a LicenseInstructionsPanel. On
 * show it copies the hardware ID to the clipboard, and on hide it puts the workstation name from
 * the navigator properties into the panel's label.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

public final class NoInternetAccessPanel extends PanelDescriptor
{
    public static final String PANEL_DESCRIPTOR_NAME = "NoInternetAccessPanelDescriptor";
    /**
     * A null token is passed, since the constructor ignores it.
     */
    private final LicenseInstructionsPanel panel = new LicenseInstructionsPanel(null);

    public NoInternetAccessPanel()
    {
        identifier = "NoInternetAccessPanelDescriptor";
        component = panel;
    }

    public final Object getState()
    {
        return LicenseValues.NO_INTERNET_ACCESS;
    }

    public final Object getData()
    {
        return "InternetConnectionDescriptor";
    }

    public final void onShow()
    {
        super.onShow();
        // The clipboard copy lets the user paste the ID with Ctrl+V, as the panel's first
        // instruction says.
        GuiUtilities.copyToClipboard(LicenseEnvironment.getHardwareId());
    }

    public final void onHide()
    {
        super.onHide();
        String workstationName = (String)navigator.properties.getProperty(ViewerProperties.WORKSTATION_NAME);
        LicenseInstructionsPanel.updateHardwareId(panel, workstationName);
    }

}
