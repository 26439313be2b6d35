package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.awt.Window;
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
  public static BaseViewerFrame findFrame(EventObject e) {
    return (BaseViewerFrame)findAncestor(e, BaseViewerFrame.class);
  }

  /**
   * Finds a viewer window from an event.
   */
  public static ViewerWindow findWindow(EventObject e) {
    return (ViewerWindow)findAncestor(e, ViewerWindow.class);
  }

  public static SessionFrame findViewerFrame(EventObject e) {
    return findAncestor(e, SessionFrame.class);
  }

  /**
   * Rejects any class that is not SessionFrame or a subclass of it, so the cast below cannot fail for a
   * found ancestor.
   */
  private static SessionFrame findAncestor(EventObject e,
      Class desiredClass) {
    if (!SessionFrame.class.isAssignableFrom(desiredClass)) {
      throw new IllegalArgumentException(new StringBuffer().append("desiredClass must be a subclass of SessionFrame, not ")
          .append(desiredClass).toString());
    }
    return (SessionFrame)findComponent(e, desiredClass);
  }

  /**
   * Gets the ancestor component of an event source.
   * 
   * @param e the event
   * @param desiredClass the class of the ancestor component
   * @return the first ancestor of the event source's class
   */
  public static Component findComponent(EventObject e, Class desiredClass) {
    // Returns null when the event source is not an AWT component, for example a non-GUI event.
    if (!(e.getSource() instanceof Component)) {
      return null;
    }
    return GuiUtilities.getAncestorOfClass((Component)e.getSource(), desiredClass);
  }

  /**
   * The frame that holds the event source.
   */
  public static SessionFrame getComponent(EventObject e) {
    return findViewerFrame(e);
  }

  /**
   * The window of the event source: the source itself when it is a window.
   */
  public static Window getSourceComponent(EventObject e) {
    if (e.getSource() instanceof Window) {
      return (Window)e.getSource();
    }
    return e.getSource() instanceof Component ? (Window)GuiUtilities.getAncestorOfClass((Component)e.getSource(), Window.class) : null;
  }

  /**
   * A viewer event for the frame that holds the event source.
   */
  public static ViewerEvent toViewerEvent(EventObject e) {
    return new ViewerEvent(findFrame(e));
  }
}
