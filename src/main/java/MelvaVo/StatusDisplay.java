package MelvaVo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The status bar at the bottom of a viewer frame: a message in the centre and a status on the
 * right. Subclasses lay out the parts (buildLayout runs in the constructor) and may add more.
 */
public abstract class StatusDisplay extends JPanel
{
    private static final String EMPTY = " ";

    public final BaseViewerFrame frame;
    /** The message line. */
    public JLabel centerComponent;
    /** The status on the right, behind a separator. */
    public JComponent eastComponent;

    private JLabel statusLabel;
    private JLabel pixelLabel;
    private Timer clearTimer;

    public StatusDisplay(BaseViewerFrame frame)
    {
        super(new BorderLayout());
        this.frame = frame;
        // Runs inside this constructor, before a subclass's own field initialisers, but after
        // frame is set.
        buildLayout();
    }

    /** Adds the parts to the panel; initLabels and initSeparator make them. */
    public abstract void buildLayout();

    public final void initLabels()
    {
        centerComponent = new JLabel(EMPTY);
        statusLabel = new JLabel(EMPTY);
        pixelLabel = new JLabel(EMPTY);
    }

    /**
     * Needs initLabels first, as it places statusLabel and pixelLabel.
     */
    public final void initSeparator()
    {
        final JPanel east = new JPanel(new BorderLayout(4, 0));
        east.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.WEST);
        east.add(statusLabel, BorderLayout.CENTER);
        east.add(pixelLabel, BorderLayout.EAST);
        eastComponent = east;
    }

    /** Shows a message until the next one. */
    public void setMessage(String message)
    {
        // Stops a pending clear, so an older timer cannot blank this message.
        stopClearTimer();
        // Null or empty text becomes a single space, so the label keeps one line of height.
        centerComponent.setText(message == null || message.length() == 0 ? EMPTY : message);
    }

    public void showMessage(String message)
    {
        setMessage(message);
    }

    /** Shows a message that is cleared after the given milliseconds. */
    public void showStatusMessage(String message, int millis)
    {
        setMessage(message);
        // setMessage has already stopped the previous timer; this one replaces it.
        clearTimer = new Timer(millis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing through setMessage also stops and drops this timer.
                setMessage(EMPTY);
            }
        });
        clearTimer.setRepeats(false);
        clearTimer.start();
    }

    /** Shows a status on the right. */
    public void showStatus(String status)
    {
        statusLabel.setText(status == null || status.length() == 0 ? EMPTY : status);
    }

    public void setStatus(String status)
    {
        showStatus(status);
    }

    /** Shows the image position under the mouse and its pixel value (none outside the image). */
    public void showPixelValue(Point2D imagePoint, String value)
    {
        // Rounded to whole pixels: (12.6, 3.4) reads "X: 13 Y: 3".
        String text = "X: " + Math.round(imagePoint.getX()) + " Y: " + Math.round(imagePoint.getY());
        // A null value leaves out the "Value:" part.
        pixelLabel.setText(value == null ? text : text + " Value: " + value);
    }

    public void clearPixelValue()
    {
        pixelLabel.setText(EMPTY);
    }

    /** Empties the message and the status. */
    public void clear()
    {
        // The pixel label is left as it is.
        setMessage(EMPTY);
        showStatus(EMPTY);
    }

    public void refresh()
    {
        revalidate();
        repaint();
    }

    private void stopClearTimer()
    {
        if (clearTimer != null) {
            clearTimer.stop();
            clearTimer = null;
        }
    }
}
