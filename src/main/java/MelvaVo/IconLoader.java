package MelvaVo;

import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Loads the viewer's icons and images by name from ProductInfo.ICON_PATH on the class path,
 * optionally scaled; each loaded size is kept. A name that is not found gives an empty icon and a
 * warning, so no window fails for want of one.
 */
public final class IconLoader
{
    /**
     * The keys are plain names for originals and name@WxH for scaled icons. The map is only
     * touched inside the synchronized load methods.
     */
    private static final Map CACHE = new HashMap();

    private IconLoader()
    {
    }

    public static String resourcePath(String name)
    {
        // A leading slash means an absolute class-path name. Anything else is taken relative to
        // ICON_PATH, as with "up-16.png".
        return name.startsWith("/") ? name : ProductInfo.ICON_PATH + name;
    }

    public static synchronized ImageIcon loadIcon(String name)
    {
        ImageIcon icon = (ImageIcon) CACHE.get(name);
        if (icon == null)
        {
            URL url = IconLoader.class.getResource(resourcePath(name));
            if (url == null)
            {
                DebugLog.warn("Icon not found: " + resourcePath(name));
                // The empty icon is cached too, so a missing name gives only one warning.
                icon = new ImageIcon();
            }
            else
            {
                icon = new ImageIcon(url);
            }
            CACHE.put(name, icon);
        }
        return icon;
    }

    /**
     * The icon scaled smoothly to width x height.
     */
    public static synchronized ImageIcon loadIcon(String name, int width, int height)
    {
        // For example "up-16.png@16x16"; each size is a separate entry.
        String key = name + "@" + width + "x" + height;
        ImageIcon icon = (ImageIcon) CACHE.get(key);
        if (icon == null)
        {
            // This goes through the cached original, so the file is read once for all sizes.
            ImageIcon original = loadIcon(name);
            // An empty icon has no image, so it is cached unscaled under the sized key.
            icon = (original.getImage() == null) ? original
                : new ImageIcon(original.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
            CACHE.put(key, icon);
        }
        return icon;
    }

    /**
     * All the methods below call loadIcon and share its cache.
     */
    public static ImageIcon load(String name)
    {
        return loadIcon(name);
    }

    public static ImageIcon load(String name, int width, int height)
    {
        return loadIcon(name, width, height);
    }

    public static ImageIcon getIcon(String name)
    {
        return loadIcon(name);
    }

    public static ImageIcon getIcon(String name, int width, int height)
    {
        return loadIcon(name, width, height);
    }

    public static ImageIcon getScaledIcon(String name, int width, int height)
    {
        return loadIcon(name, width, height);
    }

    public static ImageIcon loadScaledIcon(String name, int width, int height)
    {
        return loadIcon(name, width, height);
    }

    /**
     * Any other resource stored beside the icons, such as the test pattern; null when missing.
     */
    public static InputStream loadStream(String name)
    {
        // Streams are not cached; each call opens a new stream, and the caller must close it.
        return IconLoader.class.getResourceAsStream(resourcePath(name));
    }

    /**
     * The icon of a rows x columns layout, e.g. layout3x2.png.
     */
    public static String iconPath(int rows, int columns)
    {
        return resourcePath("layout" + rows + "x" + columns + ".png");
    }

    public static String iconPathFor(GridLayoutSpec layout)
    {
        return iconPath(layout.getRowCount(), layout.getColumnCount());
    }

    public static JButton createMoveUpButton()
    {
        return new JButton(loadIcon("up-16.png"));
    }

    public static JButton createMoveDownButton()
    {
        return new JButton(loadIcon("down-16.png"));
    }
}
