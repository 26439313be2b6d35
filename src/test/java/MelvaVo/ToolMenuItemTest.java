/*
 * Checks that a ToolMenuItem and its toolbar-button copy both deliver the item's command string to
 * the same handler, and that a plain copy keeps the shortcut object.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Test;

public class ToolMenuItemTest
{
    /** Choosing a menu item, or its tool bar copy, hands the item's command to its handler. */
    @Test
    public void menuActionReachesItsHandler()
    {
        final List commands = new ArrayList();
        CommandHandler handler = new CommandHandler() {
            public void handleAction(ActionEvent e)
            {
                commands.add(e.getActionCommand());
            }
        };
        // The icon is a blank 16x16 image, enough for the item to be built.
        ToolMenuItem item = new ToolMenuItem("ROTATE-LEFT-90", MenuStrings.LESS_THAN_KEY, "Rotate Left 90 Degrees",
            new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), 0, handler);
        // doClick(0) fires the action at once, with no pressed-state delay.
        item.doClick(0);
        item.copyAsToolbarButton().doClick(0);

        assertEquals(2, commands.size());
        assertEquals("ROTATE-LEFT-90", commands.get(0));
        assertEquals("ROTATE-LEFT-90", commands.get(1));
        // assertSame checks that the copy shares the very shortcut object, not an equal one.
        assertSame(MenuStrings.LESS_THAN_KEY, item.copy().shortcut);
    }
}
