package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

/**
 * Hands the mouse events of an image view to the window's active mouse tool set (MouseButtonTools):
 * presses, drags (with the movement since the last event), releases (which end the drag), moves,
 * clicks, the popup trigger and the wheel. The button pressed is kept for the drag and release
 * that follow.
 */
public final class ImageViewMouseHandler extends MouseAdapter
{
    private final ImageView view;
    private final ViewingModel model;
    /**
     * NOBUTTON outside a press; mouseReleased ends a drag only when a button was recorded.
     */
    private int button = MouseEvent.NOBUTTON;
    private Point2D lastPoint;

    public ImageViewMouseHandler(ImageView view, ViewingModel model)
    {
        this.view = view;
        this.model = model;
    }

    /** Whether a mouse button is pressed or held during the event. */
    public static boolean isAnyMouseButton(MouseEvent event)
    {
        // A held button counts even when the event itself reports no button, as on drags.
        int down = InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK;
        return event.getButton() != MouseEvent.NOBUTTON || (event.getModifiersEx() & down) != 0;
    }

    private MouseButtonTools tool()
    {
        return model.getLayoutTarget();
    }

    public void mousePressed(MouseEvent e)
    {
        button = e.getButton();
        lastPoint = e.getPoint();
        // Focus moves to the pressed view before the tool sees the press.
        view.requestFocusInWindow();
        if (e.isPopupTrigger()) {
            tool().onPopupTrigger(view, button, e.getPoint());
        } else {
            tool().onPress(view, button, e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        // The popup trigger is checked on release too, since platforms differ in which event
        // carries it.
        if (e.isPopupTrigger()) {
            tool().onPopupTrigger(view, e.getButton(), e.getPoint());
        } else if (button != MouseEvent.NOBUTTON) {
            tool().onExit(view, button, e.getPoint());
        }
        // Cleared on every release, so the next press starts a fresh drag.
        button = MouseEvent.NOBUTTON;
        lastPoint = null;
    }

    /** A double click shows the view alone in its window; the next brings the layout back. */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2) {
            tool().onHover(view, e.getButton(), e.getPoint());
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        Point2D point = e.getPoint();
        // A drag with no recorded press moves by zero rather than from a stale point.
        Point2D previous = lastPoint == null ? point : lastPoint;
        Point2D movement = new Point2D.Double(point.getX() - previous.getX(), point.getY() - previous.getY());
        lastPoint = point;
        // The button kept from the press is passed, not one read from the drag event.
        tool().onDrag(view, button, point, movement);
    }

    public void mouseMoved(MouseEvent e)
    {
        // Moves carry no pressed button, so tools always get the left button here.
        tool().onMove(view, MouseButtonTools.LEFT_BUTTON, e.getPoint());
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        tool().onMouseWheel(e);
    }
}
