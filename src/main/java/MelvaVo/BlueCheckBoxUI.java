/*
 * Check box look with colours, border and icon read from UIManager entries. It draws its text in
 * the focus foreground while focused and paints no focus rectangle.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicCheckBoxUI;

public final class BlueCheckBoxUI extends BasicCheckBoxUI {
   public final void installDefaults( AbstractButton ab ) {
      super.installDefaults( ab );
      LookAndFeel.installColors( ab, "BlueCheckBoxbackground", "BlueCheckBoxforeground" );
      LookAndFeel.installBorder( ab, "BlueCheckBoxborder" );
      // Overrides the icon chosen by BasicCheckBoxUI's defaults.
      icon = UIManager.getIcon( "BlueCheckBoxicon" );
   }

   public final void paintText( Graphics g, AbstractButton ab, Rectangle r, String s ) {
      Color fgColor = ab.getForeground();
      if ( ab.hasFocus() )
         ab.setForeground( ColorScheme.FOCUS_FOREGROUND );

      // Restoring the saved colour keeps the focus colour from lasting beyond this paint.
      super.paintText( g, ab, r, s );
      ab.setForeground( fgColor );
   }

   public final void paintFocus( Graphics g, AbstractButton ab, Rectangle r, Rectangle r1, Rectangle r2 ) {
   }
}
