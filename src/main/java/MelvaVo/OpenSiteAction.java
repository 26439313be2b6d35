/*
 * Launches the site's URL in the web browser when its command runs; if launching fails with an
 * IOException, the error is logged and shown in a dialog titled with the site's name.
 */
package MelvaVo;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Opens an accessible site in the web browser.
 */
public final class OpenSiteAction implements CommandHandler
{
    private final ViewerWindow context;
    private final AccessibleSite site;

    public OpenSiteAction(ViewerWindow context, AccessibleSite site)
    {
        this.context = context;
        this.site = site;
    }

    public final void handleAction(ActionEvent e)
    {
        try
        {
            new UrlLauncher(site.url, "iv-site", true).launch();
        }
        catch (IOException ex)
        {
            DebugLog.exception("Error launching web browser on " + site.url, ex);
            // The window is the dialog's parent, so the message appears over it.
            JOptionPane.showMessageDialog(context, "Unable to open " + site.url + ":\n" + ex.getMessage(),
                site.name, JOptionPane.ERROR_MESSAGE);
        }
    }
}
