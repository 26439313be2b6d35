package MelvaVo;

import java.util.Map;

/** Abstract view action that provides functionality to launch a 3rd party application from the viewer.
 */
public abstract class ThirdPartyLauncher extends ViewAction {
	public static final String APPLICATION_PATH_KEY = "ApplicationPath";
	public final String applicationName;
	
	public ThirdPartyLauncher(String factor) {
		applicationName = factor;
	}
	
	public final String getApplicationName() {
		return applicationName;
	}

	/**
	 * Launchers always report inactive.
	 */
	public final boolean isActive() {
		return false;
	}
	
	public final String getLaunchPath() {
		// The leading slash makes this path resolve from the preferences root node.
		return new StringBuffer().append("/Launch3rdParty/").append(applicationName).toString();
	}
	
	public static void putIfNotNull(PreferencesNode node, String name, Object value) {
		if (value != null)
			node.putString(name, (String)value);
	}
	
	//stores the configured application path, if any, under this
	//  application's preferences node.
	public void populate(PreferencesNode node, Map params) {
		PreferencesNode child = node.child(getLaunchPath());
		// The parameter key is the application name, a dash and ApplicationPath.
		putIfNotNull(child, APPLICATION_PATH_KEY, params.get(applicationName + "-" + APPLICATION_PATH_KEY));
	}
}
