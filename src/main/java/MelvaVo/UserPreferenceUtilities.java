/*
 * Helpers over the per-user Java Preferences tree: copying a roaming template's values into
 * preference nodes, storing a flat map as nodes, reading and writing per-category profile names,
 * listing users, and saving and restoring window bounds. copyTemplateToPreferences walks the node
 * tree recursively and changes only keys whose metadata category matches the template's. The rest
 * run code on the Swing event thread, look up profile templates, and close workspaces for a named
 * user.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public final class UserPreferenceUtilities
{
	private static Category[] defaultCategories = {ViewerSettingKeys.generalCategory, ViewerSettingKeys.layoutCategory};

	private static final String LOCATION_X_KEY = "LocationX";
	private static final String LOCATION_Y_KEY = "LocationY";
	private static final String SIZE_X_KEY = "SizeX";
	private static final String SIZE_Y_KEY = "SizeY";
	private static final String MAXIMIZED_KEY = "Maximized";

	public static final String SITE_DEFAULT_USER = "/Site User Default";
	public static final String USERS_NODE_PATH = "Syrobex Medical Systems/Clinical Viewer/Users";

	public static void copyTemplateToPreferences(RoamingTemplate template, PathTree pathTree, DataProvider dataProvider,
			Preferences preferences, String currentNodePath) throws BackingStoreException
	{
		Category category = template.getRoamingTemplateIdentifier().getCategory();

		String[] keys = preferences.keys();
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];

			// The first pass removes each stored key of the template's category, so a key the
			// template lacks ends up removed rather than keeping an old value. getItemEntry must
			// return metadata for every stored key, or metadata.category throws.
			PreferenceMetadata metadata = dataProvider.getItemEntry(new KeyPath(currentNodePath, key));
			if (metadata.category.equals(category))
				preferences.remove(key);
		}

		// The second pass writes the template value for each known item name in this node, looked
		// up by the stored string form of its key path.
		List items = Arrays.asList(pathTree.lookupItems(currentNodePath));

		List names = CollectionUtilities.collect(items, ResourcePaths.entryKeyTransformer);
		for (Iterator iterator = names.iterator(); iterator.hasNext();)
		{
			String name = (String)iterator.next();

			KeyPath prefKey = new KeyPath(currentNodePath, name);
			if (!dataProvider.getItemEntry(prefKey).category.equals(category))
				continue;

			String value = template.get(prefKey.toStoredString());
			if (value == null)
			{
				DebugLog.warn("Template \"" + template.getRoamingTemplateIdentifier() +
						"\" contains a null value for key \"" + prefKey + ". This should never happen.");
				continue;
			}
			// Items with a null value are skipped after the warning.
			preferences.put(name, value);
		}

		// Recurses into the union of child names from the path tree and from the stored
		// preferences, so children that exist only in storage are also cleared of this category's
		// keys; the set visits a name found in both only once.
		Set childNames = new HashSet();
		childNames.addAll(CollectionUtilities.collect(Arrays.asList(pathTree.listChildNames(currentNodePath)),
				ResourcePaths.lastSegmentTransformer));
		childNames.addAll(Arrays.asList(preferences.childrenNames()));

		for (Iterator iterator = childNames.iterator(); iterator.hasNext();)
		{
			String name = (String)iterator.next();

			String subNodePath = ResourcePaths.joinPath(currentNodePath, name);
			// preferences.node creates the child node when it does not exist yet.
			copyTemplateToPreferences(template, pathTree, dataProvider, preferences.node(name), subNodePath);
		}
	}

	public static void runOnEventThread(Runnable runnable)
	{
		// Runs at once on the event thread, where invokeAndWait would throw; from any other thread
		// it blocks until the runnable finishes. An interrupt ends the wait silently, and an
		// exception from the runnable is logged rather than rethrown.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e)
			{

			} catch (InvocationTargetException e)
			{
				DebugLog.exception("Unexpected exception while running", e);
			}
		}
	}

	private static void clearPreferences(Preferences prefs) throws BackingStoreException
	{
		// Removes this node's own keys first, then every child subtree.
		prefs.clear();

		String[] names = prefs.childrenNames();
		for (int i = 0; i < names.length; i++)
			prefs.node(names[i]).removeNode();
	}

	public static String getProfileValue(String userName, Category category)
	{
		Preferences preferences = getUserPreferences(userName);
		Preferences prefs = preferences.node("Profiles");
		// Profile names are stored per category name under the user's Profiles node; null when
		// none is set.
		return prefs.get(category.getName(), null);
	}

	public static void setProfileValue(String userName, Category category, String value)
	{
		Preferences preferences = getUserPreferences(userName);
		Preferences prefs = preferences.node("Profiles");
		prefs.put(category.getName(), value);
	}

	public static ProfileTemplatePair getProfileTemplate(RoamingProfileServiceProvider service,
			ProfileIdentifier identifier, RoamingTemplateResolver strategy)
	{
		try
		{
			// Without a profile name the lookup goes by category and user; otherwise the full
			// identifier is used. A ServiceException is logged and reported as null.
			if (identifier.getProfileName() == null)
			{
				return RoamingProfileResolver.getProfileForCategory(service, identifier.getApplicationContext(),
						identifier.getCategory(), identifier.getUserName(), strategy);
			}
			return RoamingProfileResolver.getProfile(service, identifier, strategy);
		} catch (ServiceException e)
		{
			DebugLog.exception("Could not retrieve mediator.", e);
			return null;
		}
	}

	public static List getDefaultCategories()
	{
		// Returns a read-only view; any attempt to change it throws UnsupportedOperationException.
		return Collections.unmodifiableList(Arrays.asList(defaultCategories));
	}

	public static void storeMap(Preferences preferences, Map map) throws BackingStoreException
	{
		// Existing content is removed first, so the node ends up holding exactly the map's
		// entries. KeyPath splits each map key into a node path and a key name, and the node path
		// is appended to this node's absolute path.
		clearPreferences(preferences);

		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();

			KeyPath prefKey = new KeyPath((String)entry.getKey());
			preferences.node(preferences.absolutePath() + prefKey.path).put(prefKey.key, (String)entry.getValue());
		}
	}

	public static Preferences getTemplatePreferences(String templateName)
	{
		return Preferences.userRoot().node(
				"Syrobex Medical Systems/Clinical Viewer/User Templates/" + templateName);
	}

	public static Preferences getUserPreferences(String userName)
	{
		return Preferences.userRoot().node(userNodePath(userName));
	}

	public static List listUsers() throws BackingStoreException
	{
		Preferences prefs = null;
		String[] names = null;

		if (((prefs = Preferences.userRoot().node("Syrobex Medical Systems/Clinical Viewer/Users")) == null)
				|| ((names = prefs.childrenNames()) == null))
		{
			return Collections.EMPTY_LIST;
		}

		ArrayList list = new ArrayList();
		for (int i = 0; i < names.length; i++)
			if (!"/Site User Default".substring(1).equals(names[i]))
				list.add(names[i]);
		return list;
	}

	public static void restoreWindowBounds(Window window, Preferences preferences)
	{
		Rectangle rect = new Rectangle();
		Dimension preferredSize = window.getPreferredSize();
		// Missing values fall back to the preferred size and a location of (10, 10); the maximized
		// flag is applied only to frames.
		rect.width = preferences.getInt("SizeX", preferredSize.width);
		rect.height = preferences.getInt("SizeY", preferredSize.height);
		rect.x = preferences.getInt("LocationX", 10);
		rect.y = preferences.getInt("LocationY", 10);
		window.setBounds(rect);
		if (window instanceof Frame)
		{
			boolean maximizeWindow = preferences.getBoolean("Maximized", false);
			if (maximizeWindow)
				((Frame)window).setExtendedState(Frame.MAXIMIZED_BOTH);
		}
	}

	public static void saveWindowBounds(Window window, Preferences preferences)
	{
		preferences.putInt("SizeX", window.getWidth());
		preferences.putInt("SizeY", window.getHeight());
		preferences.putInt("LocationX", window.getLocation().x);
		preferences.putInt("LocationY", window.getLocation().y);

		if ((window instanceof Frame))
		{
			// True when the frame is maximized horizontally, vertically or both;
			// restoreWindowBounds then maximizes it in both directions.
			boolean windowMaximized = (((Frame)window).getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
			preferences.putBoolean("Maximized", windowMaximized);
		}
	}

	private static String userNodePath(String userName)
	{
		return "Syrobex Medical Systems/Clinical Viewer/Users/" + userName;
	}

	public static boolean userNodeExists(String parentNode, String userName) throws BackingStoreException
	{
		// The path is the users path, then parentNode, then userName, joined with no separator
		// between the last two.
		return Preferences.userRoot().nodeExists(userNodePath(parentNode) + userName);
	}

	public static void closeWorkspace(ViewerSession session)
	{
		UserPreferencesDialog dialog = session.getReportDialog();

		// The root node is reset before apply(true) runs.
		dialog.resetRootNode();
		dialog.apply(true);
	}

	public static StringCallback createCloseHandler()
	{
		return new StringCallback()
		{
			public final void onString(String message)
			{
				// Every session in the list from copyViewers whose user name equals the message
				// has its workspace closed; a null message throws NullPointerException.
				for (Iterator iterator = ViewerRegistry.getInstance().copyViewers().iterator(); iterator.hasNext();)
				{
					ViewerSession session = (ViewerSession)iterator.next();
					if (message.equals(session.username))
						UserPreferenceUtilities.closeWorkspace(session);
				}
			}
		};
	}
}
