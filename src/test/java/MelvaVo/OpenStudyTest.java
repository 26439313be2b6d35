package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SoldeRo.Data.Study;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.LoadRequestType;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CD viewer opens the study of a DICOMDIR (made by dcmtk's dcmmkdir, Debian package dcmtk) over
 * the image of {@link EllipseMeasurementTest#writeImage}: the DICOMDIR search finds it, the series
 * loader shows it in the viewer window, and the shown view holds the pixels of the image file.
 */
public class OpenStudyTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theStudyOfTheCdIsShownWithItsPixels() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerWindow[] window = { openStudy(folder.getRoot(), "open-study-test", null) };
        final FrameBuffer[] shown = new FrameBuffer[1];
        for (int i = 0; i < 100 && (shown[0] == null || !shown[0].hasContent()); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown[0] = window[0].imageArea.getSelectedSeriesView().getSelectedView().getDisplayState().getViewState();
                }
            });
        }
        assertTrue(shown[0].hasContent());
        // pixel (x 4, y 3) of the file
        assertEquals(304, shown[0].getPixel2(3 * 8 + 4));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0].dispose();
            }
        });
    }

    /**
     * Starts a CD viewer session on a DICOMDIR over the image of {@link EllipseMeasurementTest#writeImage}
     * written into cd, and loads its study into a new viewer window, as a double click in the search
     * window does; returns the window. A site control file, if given, replaces the CD viewer's.
     */
    static ViewerWindow openStudy(File cd, String user, LandeNor.ControlFile site) throws Exception
    {
        new File(cd, "IMAGES").mkdir();
        EllipseMeasurementTest.writeImage(new File(cd, "IMAGES/IM1"));
        assertEquals(0, new ProcessBuilder("dcmmkdir", "+I", "+id", cd.getPath(), "+D", cd.getPath() + "/DICOMDIR", "IMAGES/IM1")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());

        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:" + cd.getPath() + "/DICOMDIR" });
        final ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode.createMode(parser).configure(session, false);
        session.loadUserInfo();
        SiteDefaultsLoader.loadSiteDefaults(session);
        session.controlFile = site == null ? session.controlFile : site;
        session.preferenceStore = ModalityToolConfig.forUser(user);
        session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        final List series = ((Study) search.getSearchResults().get(0)).getSeriesList();
        final ViewerWindow[] window = new ViewerWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
                SeriesLoader loader = new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false);
                loader.loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
                loader.setRelatedSeries(series);
            }
        });
        return window[0];
    }
}
