package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.CompositeDataModel;
import DataModels.WrappedDataModel;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.PatientSearchExtender;
import SoldeRo.Search.SearchClient;

import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search window's study menu offers Burn to CD and the DICOM exports, and the export names its
 * folder after the patient of the selected series (the series and study models it wraps them in).
 */
public class ExportMenuTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theStudyMenuExportsIntoAFolderNamedAfterThePatient() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerSession session = OpenStudyTest.openStudy(folder.getRoot(), "export-menu-test", null).session;
        final JPopupMenu menu = new JPopupMenu();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                session.searchSession.setPreferenceProvider(session.preferenceStore.preferenceProvider);
                session.startWorkspace();
                new PatientSearchMenuExtender(session.workspace).extendMenu(PatientSearchExtender.PatientMenuType.STUDY_EXTRAS,
                    new MinimalJPopupMenuAdaptor(menu));
            }
        });
        List items = new ArrayList();
        for (int i = 0; i < menu.getComponentCount(); i++) {
            items.add(menu.getComponent(i) instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) menu.getComponent(i)).getText() : null);
        }
        assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("Burn to CD", "Export DICOM", "Export DICOM (with MelvaVo)")));

        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        Series series = (Series) ((Study) search.getSearchResults().get(0)).getSeriesList().get(0);
        assertEquals("TEST_ROI", ExportUtilities.buildExportFolderName(Collections.singletonList(new WrappedDataModel(
            new CompositeDataModel(new PatientSeriesDataModel(series, null), new PatientStudyDataModel(series.getStudy(), null))))));
    }
}
