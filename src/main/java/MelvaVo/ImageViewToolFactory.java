package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * A factory that provides {@link ToolSettings} instances for
 * {@link MarkupToolSelectionEvent} objects on ImageView objects.
 */
public final class ImageViewToolFactory implements ViewerEventFilter {

    public ImageViewToolFactory() { }

    /**
     * Resolve an ImageView into a {@link ToolSettings} whose component
     * is created by the {@link ViewerContext} obtained for the view.
     *
     * @param view
     *        the view on which the tool must be rendered
     *
     * @return the requested tool, interfaced as a {@link ToolSettings}
     *
     * @see #acceptsEvent(EventObject)
     */
    public ToolSettings resolveView(final ImageView view) {
        // The context is looked up once, when the view is resolved, and reused each time
        // getComponent is called.
        final ViewerContext viewerContext = AnnotationActionProvider.getViewAction(view);

        return new ToolSettings() {
            public JComponent getComponent() {
                return viewerContext.createComponent(view);
            }
            // Events are ignored.
            public void handleEvent(final EventObject e) { }
        };
    }

    /**
     * Returns true iff this factory instance should process the supplied
     * <code>EventObject</code>, i.e. iff it is a <code>MarkupToolSelectionEvent</code>.
     *
     * @param e
     *        any <code>EventObject</code>
     *
     * @return true iff the event is a <code>MarkupToolSelectionEvent</code>
     */
    public boolean acceptsEvent(final EventObject e) {
        return e instanceof MarkupToolSelectionEvent;
    }
}
