/*
 * Stores per-user viewer settings in a preferences node: the last username, an automatic login
 * record, a numbered list of server bookmarks, encrypted program arguments and an offline flag.
 * Bookmarks live as children "0", "1", ... of a Bookmarks node and are read in index order up to
 * the first missing one. Saving rewrites the whole list, then notifies registered listeners on the
 * Swing event thread with a fresh read-back. Instance methods synchronize on this object, while
 * the static encryption helpers lock the class.
 */
package MelvaVo;

import Security.Encrypter;

import StringUtilities.StringJoin;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public final class UserPreferences implements ViewerSettingKeys {

    private static String autoLoginRoot = "Automatic Login Root";

    public Preferences prefs;
    /**
     * Replaced on each save, because the old node is removed and a removed Preferences node can no
     * longer be used.
     */
    private Preferences bookmarksNode;
    private List listeners = new ArrayList();

    public UserPreferences(Preferences prefs) {
        this.prefs = prefs;
        bookmarksNode = this.prefs.node("Bookmarks");
    }

    public final synchronized String getLastUsername() {
        return prefs.get("Last Username", "");
    }

    public final synchronized void saveAutoLogin(ServerCredentials credentials) {
        Preferences prefNode = prefs.node(autoLoginRoot);
        credentials.save(prefNode);
    }

    public final synchronized ServerCredentials loadAutoLogin() {
        // nodeExists is checked first because prefs.node would create the node as a side effect.
        boolean autoLoginExists = false;
        try {
            autoLoginExists = prefs.nodeExists(autoLoginRoot);
        } catch (BackingStoreException ex) {
            DebugLog.exception("Could not detect if we have an AutomaticLoginRecord!", ex);
            return null;
        }

        if (!autoLoginExists) {
            return null;
        }

        Preferences prefNode = prefs.node(autoLoginRoot);
        return ServerCredentials.load(prefNode);
    }

    public final synchronized void clearAutoLogin() {
        // prefs.node creates the node if it was absent before clearing it.
        Preferences prefNode = prefs.node(autoLoginRoot);
        ServerCredentials.clear(prefNode);
    }

    public final synchronized List getBookmarks() {
        List list = new ArrayList();
        // Indices must be contiguous: a missing child ends the scan, so entries after a gap are
        // never read. A bookmark with a bad URL is skipped, but the scan goes on to the next
        // index.
        for (int i = 0; ; i++) {

            String id = String.valueOf(i);
            try {
                if (!bookmarksNode.nodeExists(id)) {
                    break;
                }
            } catch (BackingStoreException ex) {
                DebugLog.exception("Unable to check the existence of preference node for bookmark " + i + ". Not loading other bookmarks.",
                        ex);
                break;
            }

            try {
                UrlEntry config = bookmarkNode(i).load();
                list.add(config);
            } catch (MalformedURLException ex) {
                DebugLog.exception("UrlEntry " + i + " has an invalid URL, skipping it...", ex);
            }
        }

        return list;
    }

    public final synchronized void saveBookmarks(List list) {
        // Keeps only the first enabled bookmark enabled and disables the rest, so flags [off, on,
        // on] become [off, on, off]. If none is enabled, the first entry becomes the default, so
        // [off, off] becomes [on, off]. indexOf uses equals, but here it only marks that an
        // enabled entry was seen.
        int changed = -1;
        for (UrlEntry bookmark : (List<UrlEntry>) list) {
            if (changed != -1) {
                bookmark.enabled = false;
            }
            if (bookmark.enabled && changed == -1) {
                changed = list.indexOf(bookmark);
            }
        }

        // No default bookmark?
        if (changed == -1 && list.size() > 0) {
            ((UrlEntry) list.get(0)).enabled = true;
        }
        // Removing the node first drops stored entries beyond the new list's length; each bookmark
        // is then written at its list position.
        try {
            bookmarksNode.removeNode();
            bookmarksNode = prefs.node("Bookmarks");
            for (int i = 0; i < list.size(); i++) {
                UrlEntry bookmark = (UrlEntry) list.get(i);

                ServerConfigStore node = bookmarkNode(i);
                node.save(bookmark);
            }
        } catch (BackingStoreException ex) {
            DebugLog.exception("Error on saving bookmarks.", ex);
        }

        // The list is re-read from storage even after a save error, and listeners receive an
        // unmodifiable copy on the event thread.
        final List bookmarks = Collections.unmodifiableList(getBookmarks());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                UserPreferences.fireListeners(UserPreferences.this, bookmarks);
            }
        });
    }

    private synchronized ServerConfigStore bookmarkNode(int i) {
        Preferences node = bookmarksNode.node(String.valueOf(i));
        return new ServerConfigStore(node);
    }

    /**
     * Reads storage on each call and returns the first enabled bookmark, or null when none is
     * enabled, including when the list is empty.
     */
    public final UrlEntry getDefaultBookmark() {
        List list = getBookmarks();
        return findDefaultBookmark(list);
    }

    public static UrlEntry findDefaultBookmark(List list) {
        for (UrlEntry bookmark : (List<UrlEntry>) list) {
            if (bookmark.enabled) {
                return bookmark;
            }
        }
        return null;
    }

    public final synchronized void setLastUsername(String username) {
        prefs.put("Last Username", username);
    }

    public final synchronized void saveUsernameAndBookmark(String username, UrlEntry config) {
        setLastUsername(username);
        saveBookmark(config);
    }

    /**
     * A bookmark that UrlEntry.equals finds equal is replaced in place; otherwise the new one is
     * appended. The whole list is then rewritten.
     */
    public final synchronized void saveBookmark(UrlEntry config) {
        List list = getBookmarks();
        int indexOf = list.indexOf(config);
        if (indexOf >= 0) {
            list.set(indexOf, config);
        } else {
            list.add(config);
        }
        saveBookmarks(list);
    }

    public final synchronized boolean saveProgramArguments(ArgumentParser argumentParser) {
        // The arguments are joined with newlines into one string before encryption; returns false
        // when encryption fails.
        return putEncrypted(prefs, "Last Program Arguments", StringJoin.arrayJoin(argumentParser.args, "\n"));
    }

    private synchronized String getProgramArguments() {
        return getEncrypted(prefs, "Last Program Arguments");
    }

    /**
     * On any encryption failure nothing is written and false is returned, so any earlier stored
     * value stays in place.
     */
    public static synchronized boolean putEncrypted(Preferences preferences, String key, String value) {
        String encrypt;
        Encrypter des = null;
        try {
            des = Encrypter.getDesEncrypter(keyBytes);
            encrypt = des.encrypt(value);
        } catch (Exception ex) {
            DebugLog.exception("Unable to do encryption, we will not save it to user preferences " + key, ex);
            return false;
        }

        preferences.put(key, encrypt);
        return true;
    }

    /**
     * A missing entry passes null to the decrypter. Any exception is logged and yields null.
     */
    public static synchronized String getEncrypted(Preferences preferences, String key) {
        String decrypted;
        try {
            Encrypter des = Encrypter.getDesEncrypter(keyBytes);
            decrypted = des.decrypt(preferences.get(key, (String) null));
        } catch (Exception exception) {
            DebugLog.exception("Unable to do decryption from user preferences entry " + key, exception);
            return null;
        }

        return decrypted;
    }

    private synchronized String getString(String key, String def) {
        return prefs.get(key, def);
    }

    public final synchronized void addListener(SeriesListCallback listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(SeriesListCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are copied under the lock and called outside it, so a callback can add or remove
     * listeners without disturbing the iteration or blocking other threads.
     */
    private void notifyListeners(List list) {
        List listenersCopy;
        synchronized (this) {
            listenersCopy = new ArrayList(listeners);
        }
        for (SeriesListCallback listener : (List<SeriesListCallback>) listenersCopy) {
            listener.onSeriesList(list);
        }
    }

    public final synchronized boolean isOfflineEnabled() {
        return prefs.getBoolean("Enable IntelePACS Offline", false);
    }

    public final synchronized void setOfflineEnabled(boolean enabled) {
        prefs.putBoolean("Enable IntelePACS Offline", enabled);
    }

    public static void fireListeners(UserPreferences userPreferences, List list) {
        userPreferences.notifyListeners(list);
    }
}
