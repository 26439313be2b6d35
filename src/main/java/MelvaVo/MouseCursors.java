/*
 * Builds the image tools' mouse cursors once, at class initialisation, each from a named icon with
 * its hot spot at the icon's centre, and falls back to a standard cursor wherever that cannot be
 * done. Every field is fixed afterwards, so all tools share the same Cursor objects.
 */
package MelvaVo;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * The mouse cursors of the image tools, made from the tools' icons; where the platform has no
 * custom cursors (or no screen) the nearest standard cursor is used.
 */
public final class MouseCursors
{
    public static final Cursor crossCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    public static final Cursor panCursor = create("pan.png", Cursor.MOVE_CURSOR);
    public static final Cursor zoomCursor = create("zoom.png", Cursor.N_RESIZE_CURSOR);
    public static final Cursor stackCursor = create("stack.png", Cursor.N_RESIZE_CURSOR);
    public static final Cursor fastStackCursor = create("fast-stack.png", Cursor.N_RESIZE_CURSOR);
    public static final Cursor windowLevelCursor = create("windowlevel.png", Cursor.CROSSHAIR_CURSOR);
    public static final Cursor dragAndSwapCursor = create("drag-and-swap.png", Cursor.HAND_CURSOR);

    private MouseCursors()
    {
    }

    /**
     * Headless mode, a missing icon or image, a zero-width icon, or any RuntimeException from
     * loading or creating the cursor all give the predefined fallback cursor instead of an error.
     */
    private static Cursor create(String iconName, int fallback)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return Cursor.getPredefinedCursor(fallback);
        }
        try {
            ImageIcon icon = IconLoader.load(iconName);
            Image image = icon == null ? null : icon.getImage();
            if (image == null || icon.getIconWidth() <= 0) {
                return Cursor.getPredefinedCursor(fallback);
            }
            // Centred hot spot: a 32x32 icon clicks at (16, 16); odd sizes round down, so a width
            // of 15 gives 7.
            Point hotSpot = new Point(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, iconName);
        } catch (RuntimeException e) {
            return Cursor.getPredefinedCursor(fallback);
        }
    }
}
