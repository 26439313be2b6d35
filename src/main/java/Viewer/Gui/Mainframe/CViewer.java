package Viewer.Gui.Mainframe;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import MelvaVo.ArgumentParseException;
import MelvaVo.ArgumentParser;
import MelvaVo.CacheManager;
import MelvaVo.DebugLog;
import MelvaVo.ExitAction;
import MelvaVo.LicenseManager;
import MelvaVo.MultipleInvocationsServer;
import MelvaVo.ProductInfo;
import MelvaVo.QueryFactory;
import MelvaVo.SingleInstanceClient;
import MelvaVo.ViewerDataModel;
import MelvaVo.ViewerSession;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The program's main class: the start, the application's names and the state shared by the
 * whole start (cache manager, DICOM feature).
 */
public final class CViewer
{
    private static final CViewer INSTANCE = new CViewer();

    private final CacheManager cacheManager = new CacheManager();

    private CViewer()
    {
    }

    /**
     * A second start hands its command line to the viewer already running on this machine.
     */
    public static void main(String[] args) throws ArgumentParseException
    {
        // Bad arguments end the start with ArgumentParseException before any other check.
        ArgumentParser parser = new ArgumentParser(args);
        // Help and version are printed by this process before the single-instance check, so they
        // work even while a viewer is running.
        if (parser.showHelp || parser.showVersion)
        {
            if (parser.showHelp) ArgumentParser.printUsage(); else ArgumentParser.printVersion();
            return;
        }
        // When a running viewer accepts the arguments, this process ends without opening a window.
        if (new SingleInstanceClient().sendToExistingViewer(args))
        {
            return;
        }
        // Started before the viewer itself, so that a later start can reach this one while it is
        // still loading.
        new MultipleInvocationsServer().start();
        ViewerStartup.start(parser);
    }

    public static CViewer getInstance()
    {
        return INSTANCE;
    }

    public static String getApplicationName()
    {
        return ProductInfo.getAppName();
    }

    public static String getProductName()
    {
        return ProductInfo.PRODUCT_NAME;
    }

    /**
     * The last part of every window title.
     */
    public static String getApplicationTitle()
    {
        return getProductName() + " " + ProductInfo.getVersion();
    }

    public static String getLoadingMessage()
    {
        return "Loading " + getApplicationName() + " " + ProductInfo.getVersion();
    }

    /**
     * An error that stops the start is logged and shown, and the application exits.
     */
    public static void handleStartupError(Throwable error)
    {
        DebugLog.exception("Error starting " + getApplicationName() + ": " + error, error);
        // No dialog is shown without a display; the error is only logged and the application still
        // exits.
        if (!GraphicsEnvironment.isHeadless())
        {
            MultiMonitorOptionDialog.showMessageDialog(null, "An unrecoverable error has occurred while attempting to start "
                + getApplicationName() + ":\n" + error, "Application initialization error", JOptionPane.ERROR_MESSAGE);
        }
        ExitAction.exitApplication();
    }

    public static CacheManager getCacheManager()
    {
        return INSTANCE.cacheManager;
    }

    public final void setDiskWatermarks(double lowWatermark, double highWatermark)
    {
        cacheManager.setWatermarks(lowWatermark, highWatermark);
        // The cache manager runs on the calling thread with the new watermarks at once.
        cacheManager.run();
    }

    public static void enableDicomFeature()
    {
        ViewerDataModel.getInstance().setEnabled(true);
        ViewerDataModel.getInstance().getDataStore().addItem(QueryFactory.createLocalQuery());
    }

    /**
     * Reads the installed licence again, so a licence that has become unusable turns the DICOM
     * feature off.
     */
    public static void updateDicomState()
    {
        // This can only switch the feature off; a disabled feature stays disabled even with a
        // valid licence.
        boolean enabled = ViewerDataModel.getInstance().isEnabled() && LicenseManager.hasValidLicense();
        ViewerDataModel.getInstance().setEnabled(enabled);
        DebugLog.trace("DICOM feature " + (enabled ? "enabled" : "disabled"));
    }

    /**
     * Downloads the site licence from the session's PACS server; true only when the installed
     * licence is then valid.
     */
    public static boolean obtainDicomSiteLicense(ViewerSession session)
    {
        // Without a server URL there is nothing to download from, so false is returned with no
        // request made.
        if (session.serverUrl == null)
        {
            return false;
        }
        // The licence is checked only when the download succeeded.
        return LicenseManager.downloadSiteLicense(session.serverUrl, session.username, session.sessionId)
            && LicenseManager.hasValidLicense();
    }

    /**
     * The system look and feel, with the Swing default kept when it cannot be set.
     */
    public static void initializeGraphics()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            DebugLog.exception("Unable to set the look and feel", e);
        }
    }
}
