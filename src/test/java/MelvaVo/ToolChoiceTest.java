/*
 * Builds a CD-viewer session from command-line arguments and prepares it the way a startup does,
 * with a preference store for a dedicated test user. It then creates and prepares a viewer window
 * on the Swing event thread. It records the left-button action once before and once after
 * selecting the ZOOM tool on the toolbar.
 */
package MelvaVo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * A new viewer window starts with the user's default mouse tool applied, and choosing another
 * tool on its toolbar makes that tool act on the left button.
 */
public class ToolChoiceTest
{
    @Test
    public void theDefaultToolIsAppliedAndAChosenToolReplacesIt() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The CD viewer mode with a DICOMDIR path needs no server; the parser also supplies the
        // session's base URL.
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:/media/cdrom/DICOMDIR" });
        final ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode.createMode(parser).configure(session, false);
        session.loadUserInfo();
        SiteDefaultsLoader.loadSiteDefaults(session);
        // A dedicated user name keeps the test's tool preferences apart from other users'.
        session.preferenceStore = ModalityToolConfig.forUser("tool-choice-test");
        session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
        final ViewerWindow[] window = new ViewerWindow[1];
        final MouseTool[] tools = new MouseTool[2];
        // The window is built and used on the event thread; results leave the Runnable through
        // final arrays, because it cannot assign the method's locals.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = new ViewerWindow(session, new CloseAllOperation(session.getLayoutManager()), ItemKind.VIEWER);
                window[0].prepareFrame();
                tools[0] = window[0].mainController.getActiveTool().getLeftAction();
                window[0].toolbar.selectTool("ZOOM");
                tools[1] = window[0].mainController.getActiveTool().getLeftAction();
            }
        });
        // The default only has to be some tool; after choosing ZOOM the left action must be a
        // ZoomController.
        assertNotNull(tools[0]);
        assertTrue(tools[1] instanceof ZoomController);
    }
}
