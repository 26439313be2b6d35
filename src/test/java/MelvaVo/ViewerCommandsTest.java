/*
 * Covers three separate rules: an ActionCallback routes both actionPerformed and handleAction to
 * the handleEvent its subclass overrides, ProcessState maps names to constants with a fallback,
 * and ImageViewLine tests for parallel lines within a tolerance.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Rules the viewer window's commands and overlays rest on.
 */
public class ViewerCommandsTest
{
    @Test
    public void aCommandReachesTheHandlerItsSubclassWrote()
    {
        final List handled = new ArrayList();
        // This handler overrides only handleEvent, so both entry points below must end there.
        final ActionCallback toolbar = new ActionCallback() {
            public void handleEvent(ActionEvent e) {
                handled.add(e.getActionCommand());
            }
        };
        toolbar.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TOOLBAR-NORTH"));
        ((CommandHandler) toolbar).handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TOOLBAR-EAST"));
        // Two entries means each call was handled exactly once; the second is the one sent through
        // handleAction.
        assertEquals(2, handled.size());
        assertEquals("TOOLBAR-EAST", handled.get(1));
        // A handler that overrides none of them does nothing, instead of passing the event round.
        new ActionCallback() {}.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "RESET-IMAGE"));
    }

    @Test
    public void theDicomServiceStateIsReadByNameAndUnknownOtherwise()
    {
        // A known name maps to its constant; an unknown name and null both give unknown instead of
        // throwing.
        assertEquals(ProcessState.error, ProcessState.fromName("error"));
        assertEquals(ProcessState.unknown, ProcessState.fromName("restarting"));
        assertEquals(ProcessState.unknown, ProcessState.fromName(null));
    }

    @Test
    public void referenceLinesAreParallelEitherWayRoundWithinTheTolerance()
    {
        final ImageViewLine line = new ImageViewLine(new Point2D.Double(0, 0), new Point2D.Double(10, 0));
        // A line pointing the opposite way still counts as parallel; a slope of 1 in 10 is outside
        // 1e-3, and null is never parallel.
        assertTrue(line.isParallelWithin(new ImageViewLine(new Point2D.Double(5, 3), new Point2D.Double(-5, 3)), 1e-9));
        assertFalse(line.isParallelWithin(new ImageViewLine(new Point2D.Double(0, 0), new Point2D.Double(10, 1)), 1e-3));
        assertFalse(line.isParallelWithin(null, 1e-3));
    }
}
