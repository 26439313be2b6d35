/*
 * Routes viewer frame events either to the active markup tool or to a reselection of which tool's
 * settings panel sits above the current image view. One listener is subscribed to four event
 * classes, and each event is re-posted onto the Swing event thread before dispatch. An event goes
 * to the active tool only when it is not a markup change and the current handler accepts it.
 * Otherwise selectView removes the old panel, picks the handler registered under the markup type's
 * name, and asks it for a tool for the frame's current view. The handler, handlerKey, currentView
 * and activeTool fields carry state between events. applyViewerStyle recursively gives a component
 * tree a black background with white text.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public final class ViewerEventRouter
{
   /**
    * Keys are markup type names, matched against the name of a MarkupEnableEvent's markup type.
    */
   private final Map handlers = new HashMap();
   /**
    * Field initializers run before the constructor body, so this listener exists when
    * registerListeners subscribes it.
    */
   private final EventListener eventListener = createListener();

   /**
    * Starts as a handler that accepts nothing, so every event goes through selectView until a
    * registered handler is chosen.
    */
   private ViewerEventFilter handler = createNullHandler();
   private String handlerKey = null;
   private ImageView currentView = null;
   public ToolSettings activeTool = null;

   public ViewerEventRouter(BaseViewerFrame frame)
   {
      registerListeners(frame);
   }

   private void registerListeners(BaseViewerFrame frame)
   {
      // Each event class is loaded by name on first use and cached in a static field; loadClass
      // turns a missing class into NoClassDefFoundError.
      frame.addEventListener(markupEnableEventClass == null ? (markupEnableEventClass = loadClass("MelvaVo.MarkupEnableEvent")) : markupEnableEventClass, eventListener);
      frame.addEventListener(imageChangedEventClass == null ? (imageChangedEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : imageChangedEventClass, eventListener);
      frame.addEventListener(frameEventClass == null ? (frameEventClass = loadClass("MelvaVo.ImageViewChangedEvent")) : frameEventClass, eventListener);
      frame.addEventListener(viewerEventClass == null ? (viewerEventClass = loadClass("MelvaVo.MarkupToolSelectionEvent")) : viewerEventClass, eventListener);
   }

   public final void registerHandler(String key, ViewerEventFilter filter)
   {
      handlers.put(key, filter);
   }

   public final ToolSettings getActiveTool()
   {
      return activeTool;
   }

   private void dispatch(EventObject object)
   {
      // View selection and markup enabling always reselect, even when the current handler would
      // accept the event.
      final boolean isMarkupChange = object instanceof ImageViewSelectedEvent || object instanceof MarkupEnableEvent;
      final boolean requiresViewSwitch = !handler.acceptsEvent(object);
      
      if (!isMarkupChange && !requiresViewSwitch)
      {
         forwardToTool(object);
      }
      else
      {
         selectView(object);
      }
   }

   private void forwardToTool(EventObject object)
   {
      if (activeTool != null)
      {
         activeTool.handleEvent(object);
      }
   }

   private void selectView(EventObject object)
   {
      clearView();
      
      // handlerKey changes only on a MarkupEnableEvent; other events keep the last key, so the
      // same kind of tool is re-attached to a newly selected view.
      MarkupEnableEvent eg = (object instanceof MarkupEnableEvent ? (MarkupEnableEvent) object: null);
      if (eg != null)
      {
         NamedViewerItem item = eg.markupType;
         handlerKey = (item == null ? null : item.name);
      }
      
      currentView = findImageView(object);
      // With no frame or current view, the old panel stays removed and the handler is left
      // unchanged.
      if (currentView == null)
      {
         return;
      }

      // An unknown or null key falls back to the handler that resolves no tool, so the view ends
      // up with no north component.
      handler = getHandler(handlerKey);

      activeTool = handler.resolveView(currentView);
      final JComponent component = (activeTool == null) ? null : activeTool.getComponent();
      currentView.setNorthComponent(component);
   }

   private void clearView()
   {
      if (currentView == null)
      {
         return;
      }

      // The cast fixes which setNorthComponent signature the null argument binds to.
      currentView.setNorthComponent((JComponent) null);
      activeTool = null;
   }

   private static ImageView findImageView(EventObject object)
   {
      final BaseViewerFrame frame = EventUtil.findFrame(object);
      if (frame == null)
      {
         return null;
      }
      return frame.getCurrentImageView();
   }

   private ViewerEventFilter getHandler(String key)
   {
      // Null keys and unregistered keys are handled alike.
      if (key == null || handlers.containsKey(key) == false)
      {
         return createNullHandler();
      }
      return (ViewerEventFilter) handlers.get(key);
   }

   private static ViewerEventFilter createNullHandler()
   {
      return new ViewerEventFilter()
      {
         public final ToolSettings resolveView(ImageView view)
         {
            return null;
         }

         public final boolean acceptsEvent(EventObject object)
         {
            return false;
         }
      };
   }

   private EventListener createListener()
   {
      return new EventListener()
      {
         public final void eventReceived(final EventObject object)
         {
            // Dispatch and every Swing change it makes run on the event dispatch thread, whatever
            // thread delivered the event.
            SwingUtilities.invokeLater(new Runnable()
            {
               public final void run()
               {
                  dispatchEvent(ViewerEventRouter.this, object);
               }
            });
         }
      };
   }

   public static void applyViewerStyle(JComponent component)
   {
      // A null component, for example when no tool is active, is ignored.
      if (component == null)
      {
         return;
      }
      styleComponentTree(component);
   }

   private static void styleComponentTree(JComponent component)
   {
      component.setCursor(Cursor.getDefaultCursor());
      // An empty mouse listener makes the component the target of mouse events, so they stop here
      // instead of reaching its parent.
      component.addMouseListener(new MouseAdapter()
      {
      });
      component.setFocusable(false);

      component.setBackground(Color.BLACK);
      component.setForeground(Color.WHITE);

      // radio buttons get a dedicated icon
      if (component instanceof JRadioButton)
      {
         ( (JRadioButton) component).setIcon(new RadioButtonIcon());
      }
      // combo boxes get a dedicated UI
      if (component instanceof JComboBox)
      {
         ( (JComboBox) component).setUI(new ColoredComboBoxUI());
      }

      // Recurses only into children that are JComponents; other AWT children keep their own
      // settings.
      final Component[] components = component.getComponents();
      for (int i = 0; i < components.length; i++)
      {
         if (components[i] instanceof JComponent)
         {
            styleComponentTree( (JComponent) components[i]);
         }
      }
   }

   private static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // initCause returns Throwable, hence the cast back to NoClassDefFoundError.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Cache for the loaded event classes, filled lazily by registerListeners.
    */
   public static Class markupEnableEventClass;
   public static Class imageChangedEventClass;
   public static Class frameEventClass;
   public static Class viewerEventClass;

   /**
    * Static bridge through which the queued Runnable reaches the private dispatch.
    */
   public static void dispatchEvent(ViewerEventRouter router, EventObject object)
   {
      router.dispatch(object);
   }
}
