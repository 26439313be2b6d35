package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import XmlSchema.MatchExpression.NamedMatch;

import com.syrobex.lib.dicomtools.Modality;

import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LayoutProtocolsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A modality with no hanging protocols of the user's gets its default one, named after the
     * modality; a protocol's own modality is the StudyModality term of its study match, and one
     * without such a term is for any modality.
     */
    @Test
    public void hangingProtocolsAreChosenByModality() throws Exception
    {
        Preferences root = Preferences.userRoot().node("MelvaVoLayoutProtocolsTest" + System.nanoTime());
        try {
            LayoutProtocols ct = new LayoutProtocols(root, Modality.CT);
            assertTrue(ct.getProtocols().isEmpty());
            assertEquals("CT", ct.createLayoutProtocol().getName());
        } finally {
            root.removeNode();
        }

        LayoutProtocol knee = new LayoutProtocol("Knee");
        Clause clause = new Clause();
        clause.addTerm(new Term("StudyModality", Operator.EQUALS, "MR"));
        clause.addTerm(new Term("StudyDescription", Operator.CONTAINSALL, "KNEE"));
        knee.setStudyMatch(new NamedMatch("Knee MR", clause));
        assertEquals(Modality.MR, knee.getModality());

        LayoutProtocol any = new LayoutProtocol("Any");
        any.setStudyMatch(new NamedMatch("Any",
            new Clause(new Term("StudyDescription", Operator.CONTAINSALL, "KNEE"))));
        assertEquals(Modality.UNKNOWN, any.getModality());
    }

    /**
     * Once a study is shown, View > Capture Layout is enabled; with View > Advanced Layout
     * Management switched on, it lists the window's layout, 1 row by 3 columns, as a protocol of the
     * study's modality, with reference lines as the window shows them, in the preferences' Layout
     * Protocols page.
     */
    @Test
    public void theShownLayoutIsCapturedAsAProtocolOfItsModality() throws Exception
    {
        final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), 1);
        final JMenuItem capture = OpenStudyTest.menuItem(window, "Capture Layout");
        assertTrue(capture.isEnabled());
        final JMenuItem advanced = OpenStudyTest.menuItem(window, "Advanced Layout Management");
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.applyLayout(new GridLayoutSpec(1, 3), true);
                advanced.doClick();
                capture.doClick();
            }
        });
        try {
            assertTrue(LayoutProtocolMenu.isAdvancedLayoutEnabled(window.session));
            JList protocols = AdvancedLayoutPane.getListSource(window.session.getReportDialog().getModalityPreference(Modality.OT));
            assertEquals(1, protocols.getModel().getSize());
            assertEquals(Modality.OT, ((LayoutProtocol) protocols.getModel().getElementAt(0)).getModality());
            assertEquals(new GridLayoutSpec(1, 3), ((LayoutProtocol) protocols.getModel().getElementAt(0)).getGridSize());
            assertEquals(window.mainController.isOverlayEnabled(), ((LayoutProtocol) protocols.getModel().getElementAt(0)).hasReferenceLines());
        } finally {
            OpenStudyTest.onEdt(new Runnable() {
                public void run() {
                    advanced.doClick();
                    window.session.getReportDialog().dispose();
                }
            });
            OpenStudyTest.close(window);
        }
    }

    /**
     * Counting how many images of a series not shown would fit in the window's cells, as a load
     * with advanced layout does, gives its one image and fills no cell.
     */
    @Test
    public void countingTheRowsOfASeriesFillsNoCell() throws Exception
    {
        final ViewerWindow window = OpenStudyTest.openStudy(folder.getRoot(), 1);
        final String[] cells = new String[2];
        final int[] rows = new int[1];
        OpenStudyTest.onEdt(new Runnable() {
            public void run() {
                window.imageArea.applyLayout(new GridLayoutSpec(1, 3), true);
                DicomSeries series = window.imageArea.getSelectedSeriesView().getSelectedView().getDataset().datasetSeries;
                window.imageArea.reloadSelected();
                cells[0] = Arrays.asList(window.imageArea.getCellsArray()).toString();
                rows[0] = SeriesLayoutManager.getLayoutStrategy(window.layoutManager).getItemRow(series);
                cells[1] = Arrays.asList(window.imageArea.getCellsArray()).toString();
            }
        });
        try {
            assertEquals(cells[0], cells[1]);
            assertEquals(1, rows[0]);
        } finally {
            OpenStudyTest.close(window);
        }
    }

    /**
     * The preferences tool, started as a program through its main, removes the user's stored
     * protocols.
     */
    @Test
    public void thePreferencesToolRemovesAllProtocols() throws Exception
    {
        String user = "tool" + System.nanoTime();
        ModalityToolConfig.forUser(user).forModality(Modality.CT).addProtocol(new LayoutProtocol("Head"));
        LayoutProtocolList stored = new LayoutProtocolList(UserPreferenceUtilities.getUserPreferences(user), "CT");
        assertNotNull(stored.getString("Head", null));
        ProtocolCommands.class.getMethod("main", String[].class)
            .invoke(null, (Object) new String[] { user, "removeAll" });
        assertNull(stored.getString("Head", null));
    }
}
