/*
 * Wizard page whose getState does the work. It downloads the licence file for this machine's
 * hardware id into a temporary file, points the licensing model's file path at it, installs it and
 * shows the install message. It returns the finish identifier only if the resulting validation
 * state is active, otherwise null. getData names the internet connection page.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard page that fetches this workstation's licence file from the e-store by its hardware id
 * and installs it; the wizard finishes only when the installed licence is usable.
 */
public final class EStoreConnectionDescriptor extends PanelDescriptor
{
    public static final String IDENTIFIER = "EStoreConnectionDescriptor";

    private final JLabel resultLabel = new JLabel("Click \"Next\" to obtain the file from the E-STORE.");

    public EStoreConnectionDescriptor()
    {
        super(IDENTIFIER, new JPanel(new BorderLayout(5, 5)));
        ((JPanel) component).add(resultLabel, BorderLayout.CENTER);
    }

    public final Object getState()
    {
        File file = null;
        try
        {
            // The temporary file is deleted in the finally block whether installation worked or
            // not, so the install must read it before getState returns.
            file = File.createTempFile("IVEStore", ".tmp");
            EStoreDownloader.downloadToFile(LicenseEnvironment.getHardwareId(), file);
            LicensingContext.model.setProperty(ViewerProperties.FILE_PATH, file.getAbsolutePath());
            resultLabel.setText(LicenseManager.installLicenseFile(LicensingContext.model));
            LicenseState state = (LicenseState) LicensingContext.model.getProperty(ViewerProperties.VALIDATION);
            // A non-active state yields null, and the label keeps the install message so the user
            // sees why.
            return LicenseManager.isActiveState(state) ? finishIdentifier : null;
        }
        catch (IOException e)
        {
            DebugLog.exception("Unable to reach the E-STORE", e);
            // Network failures and licence errors both leave a message on the label and fall
            // through to return null, keeping the wizard on this page.
            resultLabel.setText("<html>Unable to reach the E-STORE: " + e.getMessage() + "</html>");
        }
        catch (LicenseException e)
        {
            DebugLog.exception("The E-STORE did not return a file", e);
            resultLabel.setText("<html>" + e.getMessage() + "</html>");
        }
        finally
        {
            if (file != null)
            {
                file.delete();
            }
        }
        return null;
    }

    public final Object getData()
    {
        return InternetConnectionDescriptor.IDENTIFIER;
    }
}
