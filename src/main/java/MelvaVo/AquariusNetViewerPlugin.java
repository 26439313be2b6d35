/*
 * Plugs an external 3D viewer launcher into viewer windows. createMenu builds the per-session
 * launch settings. createComponent takes the settings back from the session and wires them into a
 * launcher, a thumbnail menu and a settings dialog, which all share that one settings object.
 * populate copies imported values into the preference node under LAUNCH_PATH.
 */
package MelvaVo;

import java.util.Map;

public final class AquariusNetViewerPlugin extends ThirdPartyLauncher {

	public static final String LAUNCH_PATH = "/Launch3rdParty/AquariusNet";
	private static final String VIEWER_NAME = "AquariusNetViewer";

	public AquariusNetViewerPlugin() {
		super(VIEWER_NAME);
	}

	/**
	 * Creates the AquariusNET launcher extension for a viewer window.
	 */
	public final ViewerExtension createComponent(SessionFrame frame) {
		// Only viewer windows get the extension; any other frame type yields null.
		if ( !(frame instanceof ViewerWindow) ) {
			return null;
		}
		final ViewerSession session = frame.session;
		final ThirdPartyLaunchSettings settings = (ThirdPartyLaunchSettings)session.getResultFor(this);
		final AquariusNetLauncher launcher = new AquariusNetLauncher(settings, (ViewerWindow)frame);
		return new ThumbnailMenuBuilder((ViewerWindow)frame, launcher) {

			public final FormPanel getSettingsPanel() {
				return new AquariusSettingsDialog(session, settings, launcher);
			}
		};
	}

	public final BasePreference createMenu( final ViewerSession session ) {
		return new ThirdPartyLaunchSettings   (session);
	}

	public final String getName() {
		return "AquariusNET 3D Viewer";
	}

	public final void populate(PreferencesNode node, Map data)
	{
		PreferencesNode n = node.child(LAUNCH_PATH);

		// Each source key is VIEWER_NAME plus a suffix, e.g. VIEWER_NAME + "-port" in data is
		// stored as "port" in the child node, through putIfNotNull.
		putIfNotNull(n,"clientpath", data.get(VIEWER_NAME + "-clientpath"));
		putIfNotNull(n,"username"  , data.get(VIEWER_NAME + "-username"  ));
		putIfNotNull(n,"password"  , data.get(VIEWER_NAME + "-password"  ));
		putIfNotNull(n,"hostname"  , data.get(VIEWER_NAME + "-hostname"  ));
		putIfNotNull(n,"port"      , data.get(VIEWER_NAME + "-port"      ));
	}
}
