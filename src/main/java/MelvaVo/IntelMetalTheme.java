/*
 * Metal look-and-feel theme that replaces the three primary colours: black for primary1 and a
 * brightened blue for primary2 and primary3, along with a fixed theme name. The colour objects are
 * built once per theme instance and returned by the getters.
 */
package MelvaVo;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

final public class IntelMetalTheme
    extends DefaultMetalTheme {

    private final ColorUIResource primary1Color;
    private final ColorUIResource primary2Color;
    private final ColorUIResource primary3Color;
    public static final Color PRIMARY_COLOR = new Color(62, 121, 160);
    public static final Color PRIMARY_LIGHT_COLOR;

    static {
        // Color.brighter scales each component by about 1/0.7, capped at 255.
        PRIMARY_LIGHT_COLOR = PRIMARY_COLOR.brighter();
        new Color(255, 195, 75);
    }

    public IntelMetalTheme() {
        primary1Color = new ColorUIResource(Color.BLACK);
        primary2Color = new ColorUIResource(PRIMARY_LIGHT_COLOR);
        primary3Color = new ColorUIResource(PRIMARY_LIGHT_COLOR);
    }

    public static Color highlightColor;

    public final ColorUIResource getPrimary1() {
        return primary1Color;
    }

    public final ColorUIResource getPrimary2() {
        return primary2Color;
    }

    public final ColorUIResource getPrimary3() {
        return primary3Color;
    }

    public final String getName() {
        return "Syrobex";
    }

}
