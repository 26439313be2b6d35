package MelvaVo;

import GuiUtilities.Util.GuiUtilities_2;

import java.awt.Component;
import java.util.EventObject;

/**
 * Provides utilities to find ancestors of the source of an event.
 */
public final class EventUtil {

  /**
   * Finds a base viewer frame from an event.
   * 
   * @param e the event
   * @return the first base viewer frame ancestor of the event source
   */
  public static nL findBaseViewerFrame(EventObject e) {
    return (nL)findAncestor(e, nL.class);
  }

  /**
   * Finds a viewer window from an event.
   */
  public static hM findViewerWindow(EventObject e) {
    return (hM)findAncestor(e, hM.class);
  }

  public static hu findViewerFrame(EventObject e) {
    return findAncestor(e, hu.class);
  }

  /**
   * Rejects any class that is not hu or a subclass of it, so the cast below cannot fail for a
   * found ancestor.
   */
  private static hu findAncestor(EventObject e,
      Class desiredClass) {
    if (!hu.class.isAssignableFrom(desiredClass)) {
      throw new IllegalArgumentException(new StringBuffer().append("desiredClass must be a subclass of BaseFrame, not ")
          .append(desiredClass).toString());
    }
    return (hu)getAncestorComponent(e, desiredClass);
  }

  /**
   * Gets the ancestor component of an event source.
   * 
   * @param e the event
   * @param desiredClass the class of the ancestor component
   * @return the first ancestor of the event source's class
   */
  public static Component getAncestorComponent(EventObject e, Class desiredClass) {
    // Returns null when the event source is not an AWT component, for example a non-GUI event.
    if (!(e.getSource() instanceof Component)) {
      return null;
    }
    return GuiUtilities_2.getAncestorOfClass((Component)e.getSource(), desiredClass);
  }
}
