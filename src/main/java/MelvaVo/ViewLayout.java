/*
 * Base for layout managers that have a name, an icon and padding. Adding and removing components
 * are final no-ops, so subclasses can only lay out from the container's own children. EMPTY is a
 * shared layout with zero padding, zero minimum and preferred size, no icon, and a layoutContainer
 * that places nothing.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.Icon;

public abstract class ViewLayout implements LayoutManager {

  public static final ViewLayout EMPTY = new ViewLayout() {

    public final int getPadding()
    {
      return 0;
    }

    public final String getName() {
      return "Empty Layout";
    }

    public final Icon getIcon() {
      return null;
    }

    public final void layoutContainer( Container parent ) {
      // do nothing
    }

    public final Dimension minimumLayoutSize( Container parent ) {
      return new Dimension( 0, 0 );
    }

    public final Dimension preferredLayoutSize( Container parent ) {
      return new Dimension( 0, 0 );
    }
  };

  public final void addLayoutComponent( String name, Component component ) {
    // do nothing
  }

  public final void removeLayoutComponent( Component component ) {
    // do nothing
  }

  public abstract int getPadding();

  public abstract String getName();

  public abstract Icon getIcon();
}
