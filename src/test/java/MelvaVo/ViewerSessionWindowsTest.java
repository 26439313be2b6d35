package MelvaVo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import SolneRix.DicomSeriesHeader;

import com.archimed.dicom.DicomObject;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

/**
 * A viewer session keeps the series it was given, and its frame manager tracks the session's
 * viewing windows: only a registered window can become current, and removing it leaves none.
 */
public class ViewerSessionWindowsTest
{
    @Test
    public void theSessionKeepsItsSeriesAndItsWindows() throws Exception
    {
        final DicomObject image = new DicomObject();
        image.set(62, "1.2.840.10008.5.1.4.1.1.2");
        image.set(63, "1.2.826.0.1.3680043.2.1.3.1");
        image.set(81, "CT");
        image.set(425, "1.2.826.0.1.3680043.2.1.1");
        image.set(426, "1.2.826.0.1.3680043.2.1.2");
        image.set(430, Integer.valueOf(1));
        final ViewerSession session = new ViewerSession(new File(System.getProperty("java.io.tmpdir")).toURI().toURL());
        session.preferenceStore = ModalityToolConfig.forUser("viewer-session-test");
        final DicomSeries series = session.getStateTracker().addSeries(
                new DicomSeriesHeader(Collections.singletonList(image)), InternalSeriesLocation.INTERNAL);
        assertSame(series, session.stateTracker.getSeries("1.2.826.0.1.3680043.2.1.2"));

        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewingFrameManager frames = session.getLayoutManager();
        final ViewerWindow window = new ViewerWindow(session, new CloseAllOperation(frames), ItemKind.VIEWER);
        final ViewerWindow stranger = new ViewerWindow(session, new CloseAllOperation(frames), ItemKind.VIEWER);
        session.addWindow(window);
        frames.setCurrent(window);
        assertSame(window, session.getWindowAccess().getCurrent());
        try {
            frames.setCurrent(stranger);
            fail("an unregistered window became current");
        } catch (IllegalStateException expected) {
            assertSame(window, frames.getCurrent());
        }
        frames.removeFrame(window);
        assertFalse(session.getRegisteredWindows().contains(window));
        assertNull(frames.getCurrent());
    }

    /** A new viewing frame that fails to build, while another one is open, leaves callers that one. */
    @Test
    public void aFrameThatFailsToBuildGivesTheOpenFrame() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerSession session = new ViewerSession(new File(System.getProperty("java.io.tmpdir")).toURI().toURL());
        session.preferenceStore = ModalityToolConfig.forUser("viewer-session-test");
        final ViewingFrameManager frames = session.getLayoutManager();
        final ViewerWindow window = new ViewerWindow(session, new CloseAllOperation(frames), ItemKind.VIEWER);
        session.addWindow(window);
        frames.setCurrent(window);
        // a new frame registers with the session's task runner, so without one it fails to build
        session.taskRunner = null;
        assertSame(window, frames.getNewViewer());
    }
}
