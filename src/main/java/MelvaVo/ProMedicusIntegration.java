/*
 * Keeps per-viewer settings for an external Pro Medicus client and starts that client on demand.
 * The settings are the application path, two preferred tools and an auto-view flag for scanned
 * referrals. At construction it checks that the configured application path exists and that
 * ProMedicusServer can be reached, and stores the outcome in enabled; launchIfNeeded does nothing
 * when that is false. Every setting is read from and written to the preference node named by the
 * ApplicationIntegration's id. Preferred tools are stored by title and mapped back through a
 * registry of eight actions that is filled at construction.
 */
package MelvaVo;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.syrobex.lib.process.CommandLauncher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Manage integration with the Pro Medicus client application.
 */
public class ProMedicusIntegration
    extends BasePreference
{
    /**
     * Preference keys; the getters and setters below use the same strings as literals, so a
     * renamed key has to change in both places.
     */
    private static final String PREFERRED_TOOL_1_KEY = "preferred-tool-1";
    private static final String PREFERRED_TOOL_2_KEY = "preferred-tool-2";
    private static final String AUTO_VIEW_KEY = "auto-view-scanned-referral";

    /**
     * Tools used when nothing has been saved; saveTool also uses their titles as the comparison
     * value when the key is unset.
     */
    private static final PromedicusAction DEFAULT_TOOL_1 = PromedicusAction.clinicalDetails;
    private static final PromedicusAction DEFAULT_TOOL_2 = PromedicusAction.referrer;

    private static final boolean AUTO_VIEW_DEFAULT = false;

    private final ApplicationIntegration viewer;
    /**
     * The tools in registration order, and the same tools keyed by title for lookups from stored
     * preferences.
     */
    private final List toolList;
    private final Map toolsByKey;
    /**
     * Fixed once, at construction, by verifyIntegration and never rechecked.
     */
    public final boolean enabled;

    public ProMedicusIntegration(
        ViewerSession session,
        ApplicationIntegration controller
        )
    {
        super( session );

        // The viewer has to be set before verifyIntegration, which reads the application path
        // through getSettings and the viewer's id.
        viewer = controller;

        enabled = verifyIntegration();

        toolList = new ArrayList();
        toolsByKey = new HashMap();

        registerTools();
    }

    /**
     * Returns false without contacting the server when the application isn't installed. Otherwise
     * it returns ProMedicusServer.canConnect and records an error for the session when that fails.
     */
    private boolean verifyIntegration()
    {
        boolean installed = isInstalled();
        if ( !installed ) {
            DebugLog.warn( "The ProMedicus feature is enabled but the application is not installed, or not configured properly.  Will disable the integration feature." );
            return false;
        }
        boolean connected = ProMedicusServer.canConnect();
        if ( !connected ) {
            String s = "Unable to connect to the Pro Medicus context server: will disable the integration feature.";
            DebugLog.error( "Unable to connect to the Pro Medicus context server: will disable the integration feature." );
            ErrorNotifier.getInstance().recordError( this.session, s );
        }
        return connected;
    }

    /**
     * Installed means a non-blank configured path that names an existing file or directory; an
     * empty path returns false before any File is built.
     */
    private boolean isInstalled()
    {
        String s = this.getApplicationPath();
        if ( StringUtils.isBlank( s ) ) {
            return false;
        }
        File f = new File( this.getApplicationPath() );
        return f.exists();
    }

    /**
     * Read-only view of the live list, so callers see tools in registration order and cannot add
     * any.
     */
    public final List getTools()
    {
        return Collections.unmodifiableList( this.toolList );

    }

    /**
     * Launches only when the integration is enabled, the server reports it isn't running and a
     * path is set. A failed running-check goes to ProMedicusCommandHandler and stops the launch. A
     * launch IOException is logged and reported as a minor client-configuration notification, not
     * thrown.
     */
    public final void launchIfNeeded()
    {
        if ( !this.enabled ) {
            return;
        }
        try {
            if ( ProMedicusServer.isRunning() ) {
                DebugLog.trace( "Promedicus already running: will not launch it." );
                return;
            }
        }
        catch ( IntegrationException e ) {
            ProMedicusCommandHandler.handle( e, session);
            return;
        }
        String s;
        if ( StringUtils.isBlank( s = this.getApplicationPath() ) ) {
            DebugLog.warn( "Promedicus application path is empty: cannot launch it.");
            return;
        }
        DebugLog.trace( "Promedicus not running: will attempt to launch it." );
        try {
            new CommandLauncher( "Promedicus" , s).launch();
        }
        catch ( IOException e ) {
              String message;
              DebugLog.exception( message = "Error launching Promedicus: " + s, e );
              ErrorNotifier.getInstance().notify( session, message, message, NotificationSeverity.MINOR, NotificationType.CLIENT_CONFIGURATION, "IV_24");
        }
    }

    /**
     * This order is the order getTools returns. Titles must be distinct, because a repeated title
     * would replace the earlier entry in toolsByKey while both stay in toolList.
     */
    private void registerTools()
    {
        registerTool( PromedicusAction.scannedReferral );
        registerTool( PromedicusAction.pastReports );
        registerTool( PromedicusAction.report );
        registerTool( PromedicusAction.clinicalDetails );
        registerTool( PromedicusAction.invoice );
        registerTool( PromedicusAction.referrer );
        registerTool( PromedicusAction.worksheet );
        registerTool( PromedicusAction.toggleSynch );
    }

    private void registerTool( final PromedicusAction tool )
    {
        toolList.add( tool );
        toolsByKey.put( tool.title, tool);
    }

    /**
     * Fetches the node from the session's preference store on each call, keyed by the
     * integration's id.
     */
    private PreferenceNode2 getSettings()
    {
        return session.preferenceStore.getNode( viewer.getId());
    }

    /**
     * Reads the stored title, defaulting to the given tool's title, and maps it back to a
     * registered action. An unknown stored title gives null when assertions are off.
     */
    private PromedicusAction loadTool( String key, PromedicusAction tool )
    {
        String title = getSettings().getString( key, tool.title);
        assert toolsByKey.containsKey( title);
        return (PromedicusAction)toolsByKey.get(title);
    }

    /**
     * Passes the currently stored title, or the default's title when the key is unset, as the
     * comparison value. For example, saving referrer as tool 2 with nothing stored compares
     * referrer's title with itself.
     */
    private void saveTool( final String key, final PromedicusAction tool, final PromedicusAction ifUnchanged )
    {
        PreferenceNode2 settings = getSettings();
        settings.putStringIfChanged( key, tool.title, settings.getString( key, ifUnchanged.title) );
    }

    /**
     * Returns an empty string, not null, when no path has been stored; isInstalled and
     * launchIfNeeded treat that as not configured.
     */
    public final String getApplicationPath()
    {
        return getSettings().getString( "ApplicationPath", "");

    }

    public final PromedicusAction getPreferredTool1()
    {
        return loadTool( "preferred-tool-1", DEFAULT_TOOL_1);
    }

    public final PromedicusAction getPreferredTool2()
    {
        return loadTool( "preferred-tool-2", DEFAULT_TOOL_2);
    }

    public final boolean isAutoViewScannedReferral()
    {

        return getSettings().getBoolean( "auto-view-scanned-referral", false );
    }

    /**
     * A null path is ignored; an empty string is passed on as a new value.
     */
    public final void setApplicationPath( final String newPath )
    {
        if ( newPath == null )
            return;
        getSettings().putStringIfChanged( "ApplicationPath", newPath, getApplicationPath());
    }

    public final void setPreferredTool1( final PromedicusAction tool )
    {
        saveTool( "preferred-tool-1", tool, DEFAULT_TOOL_1);
    }

    public final void setPreferredTool2( final PromedicusAction tool )
    {
        saveTool( "preferred-tool-2", tool, DEFAULT_TOOL_2);
    }

    /**
     * Compares against the current stored value, which is false when the key is unset.
     */
    public final void setAutoViewScannedReferral( final boolean auto )
    {
        getSettings().putBooleanIfChanged( "auto-view-scanned-referral", auto, isAutoViewScannedReferral());
    }

    public final boolean isEnabled()
    {
        return enabled;
    }
}
