/*
 * Handles two action commands from a viewer frame: the product command starts the license
 * assistant, and the support-contact command shows support information over the frame. A new
 * LicenseManager is created for each event, and other commands are ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class SupportContactActionListener
    extends ViewerAction2
{
    private BaseViewerFrame parent;

    public SupportContactActionListener(BaseViewerFrame contextSource)
    {
        this.parent = contextSource;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if (actionevent.getActionCommand().equals(ProductInfo.OBTAIN_PRODUCT_COMMAND)) {
            LicenseManager manager = new LicenseManager();
            manager.runLicenseAssistant();
        } else if (actionevent.getActionCommand().equals("SERVICE-AND-SUPPORT-CONTACT-INFO")) {
            LicenseManager manager = new LicenseManager();
            manager.showSupportInfo(this.parent);
        }
    }
}
