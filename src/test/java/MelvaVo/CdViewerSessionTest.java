/*
 * Three JUnit tests drive a viewer session started from a CD's DICOMDIR. The first builds the
 * session from parsed command-line arguments and the mode's configure step, then loads user info
 * and site defaults in that order. The two GUI tests build a session through
 * OpenStudyTest.session, open the default viewer window on the event thread, and walk the User
 * Preferences tree. After dialog.ok() they read the stored settings back through
 * ModalityToolConfig.forUser, using the same name passed when the session was built.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The start in the CD viewer mode needs no login server: the mode gives the session a local user
 * and no server session, and the site settings come from the ones shipped with the viewer.
 */
public class CdViewerSessionTest
{
    @Test
    public void cdViewerSessionStartsWithoutALoginServer() throws Exception
    {
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:/media/cdrom/DICOMDIR" });
        ViewerSession session = new ViewerSession(parser.baseUrl);
        // configure runs before loadUserInfo so the user lookup sees the mode's setup; the
        // username check confirms the mode's user was the one loaded.
        ViewerMode.createMode(parser).configure(session, false);
        assertEquals(ResponseCode.OK, session.loadUserInfo());
        assertEquals("cdviewer", session.user.getUsername());
        // Site defaults are loaded only once the user is known; both the control file and the
        // search session's site configuration must then be filled.
        SiteDefaultsLoader.loadSiteDefaults(session);
        assertNotNull(session.controlFile);
        assertNotNull(session.searchSession.getSiteConfiguration());
    }

    /**
     * User Preferences (Utilities menu): choosing a page builds its fields, and a change applied
     * with Ok is saved and read back.
     */
    @Test
    public void everyPreferencesPageShowsItsFieldsAndAChangeIsSaved() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerSession session = OpenStudyTest.session("/media/cdrom/DICOMDIR", "user-preferences-test");
        // The tooltip setting is flipped from its current value, so the final assertion can pass
        // only if the change was really saved.
        final boolean tooltips = !session.preferenceStore.isTooltipEnabled();
        // The list and the one-element arrays let the Runnable, which can capture only final
        // locals, hand its results back to the test thread.
        final List empty = new ArrayList();
        final int[] pages = new int[1];
        final ViewerWindow[] window = new ViewerWindow[1];
        // invokeAndWait runs the Swing work on the event thread and returns only when it has
        // finished, so the assertions below see its results.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
                UserPreferencesDialog dialog = session.getReportDialog();
                // The first JTree in the dialog is the page tree; each node's last path component
                // is treated as the page panel itself.
                JTree tree = MarkupJobsTest.components(JTree.class, dialog.getContentPane()).get(0);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    Object page = tree.getPathForRow(row).getLastPathComponent();
                    // The DICOM page is left out: saving it writes the install folder's
                    // workstation.config.
                    if (page instanceof DicomSettingsPanel) {
                        continue;
                    }
                    // The page is selected before its component count is read, since an unselected
                    // page may not have its fields yet.
                    tree.setSelectionRow(row);
                    if (page instanceof FormPanel) {
                        pages[0]++;
                        // Empty pages are collected by name, so one assertion reports all of them
                        // rather than stopping at the first.
                        if (((FormPanel) page).getComponentCount() == 0) {
                            empty.add(((FormPanel) page).getName());
                        }
                        // Component 1 of the viewer settings page is cast to the tooltip check
                        // box; the cast fails if that page's layout changes.
                        if (page instanceof ViewerSettingsPanel) {
                            ((JCheckBox) ((FormPanel) page).getComponent(1)).setSelected(tooltips);
                        }
                    }
                }
                // ok() applies the changes, and the window is disposed inside the same
                // event-thread task.
                dialog.ok();
                window[0].dispose();
            }
        });
        // At least 11 form pages must have been counted, not including the skipped DICOM page.
        assertTrue(pages[0] > 10);
        assertEquals(Collections.EMPTY_LIST, empty);
        // The saved value is read through ModalityToolConfig for the same user name rather than
        // from the session's preference store.
        assertEquals(tooltips, ModalityToolConfig.forUser("user-preferences-test").isTooltipEnabled());
    }

    /** The "Use default settings" box of a modality page, applied with Ok, is stored as it reads. */
    @Test
    public void theUseDefaultSettingsBoxIsStoredAsItReads() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerSession session = OpenStudyTest.session("/media/cdrom/DICOMDIR", "use-default-settings-test");
        final ViewerWindow[] window = new ViewerWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
            }
        });
        // Running false and then true means the second pass must overwrite what the first one
        // stored.
        for (final boolean checked : new boolean[] { false, true }) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Each pass opens the preferences dialog through getReportDialog and ends with
                    // ok().
                    UserPreferencesDialog dialog = session.getReportDialog();
                    JTree tree = MarkupJobsTest.components(JTree.class, dialog.getContentPane()).get(0);
                    for (int row = 0; row < tree.getRowCount(); row++) {
                        Object page = tree.getPathForRow(row).getLastPathComponent();
                        // Only the page named CT is changed, matching the Modality.CT read back
                        // below.
                        if (page instanceof UserPreferencesPanel && "CT".equals(((FormPanel) page).getName())) {
                            tree.setSelectionRow(row);
                            for (JCheckBox box : MarkupJobsTest.components(JCheckBox.class, (FormPanel) page)) {
                                // The box is found by its label text, so a renamed label leaves it
                                // unchanged and the assertion fails.
                                if ("Use default settings".equals(box.getText())) {
                                    box.setSelected(checked);
                                }
                            }
                        }
                    }
                    dialog.ok();
                }
            });
            // This runs on the test thread after invokeAndWait has returned, so ok() has already
            // stored the value.
            assertEquals(checked, ModalityToolConfig.forUser("use-default-settings-test").forModality(Modality.CT).isUsingDefault());
        }
        // The window is disposed on the event thread only after both passes.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0].dispose();
            }
        });
    }
}
