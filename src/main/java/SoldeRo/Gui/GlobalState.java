/*
 * Static access point for logging through DebugManager's default Debug and for image icons loaded
 * through a shared IconCache.
 */
package SoldeRo.Gui;

import GuiUtilities.Icon.IconCache;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.awt.Image;

import javax.swing.ImageIcon;

public class GlobalState {
    protected static IconCache mIconCache = new IconCache();

    public static void debug(String message) {
        getDebug().printDebug(message);
    }

    public static void trace(String message) {
        getDebug().printTrace(message);
    }

    public static void warning(String message) {
        getDebug().printWarning(message);
    }

    public static void error(String message) {
        error(message, null);
    }

    /**
     * With a null Throwable only the message is printed; otherwise the stack trace follows it.
     */
    public static void error(String message, Throwable e) {
        getDebug().printError(message);
        if (e != null) getDebug().printStackTrace(e);
    }

    public static ImageIcon getImageIcon(String path) {
        return mIconCache.getImageIcon(path);
    }

    /**
     * Scales the cached image smoothly and wraps it in a new ImageIcon on every call; the scaled
     * copy is not cached.
     */
    public static ImageIcon getImageIcon(String path, int width, int height) {
        return new ImageIcon(getImageIcon(path).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    public static Debug getDebug() {
        return DebugManager.getDefault();
    }
}
