/*
 * Metal button look that takes its colours and border from the BlueButton UIManager entries and
 * its select colour from ColorScheme. While the button has focus its text is drawn in the focus
 * foreground, and no focus rectangle is painted.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.metal.MetalButtonUI;

public final class BlueButtonUI extends MetalButtonUI {
   public final void installDefaults( AbstractButton ab ) {
      super.installDefaults( ab );
      LookAndFeel.installColors( ab, "BlueButton.background", "BlueButton.foreground" );
      LookAndFeel.installBorder( ab, "BlueButton.border" );
   }

   public final Color getSelectColor() {
      return ColorScheme.SELECT_COLOR;
   }

   public final void paintText( Graphics g, AbstractButton ab, Rectangle r, String s ) {
      Color fgColor = ab.getForeground();
      if ( ab.hasFocus() )
         ab.setForeground( ColorScheme.FOCUS_FOREGROUND );

      // The saved foreground is restored right after, so the focus colour does not stick to the
      // button.
      super.paintText( g, ( JComponent )ab, r, s );
      ab.setForeground( fgColor );
   }

   public final void paintFocus( Graphics g, AbstractButton ab, Rectangle r, Rectangle r1, Rectangle r2 ) {
   }
}
