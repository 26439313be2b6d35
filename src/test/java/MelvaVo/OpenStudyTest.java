package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import SoldeRo.Data.Study;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.LoadRequestType;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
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
        final ViewerSession session = openCd("open-study-test");
        final List series = studySeries(session);
        final ViewerWindow[] window = new ViewerWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
                SeriesLoader loader = new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false);
                loader.loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
                loader.setRelatedSeries(series);
            }
        });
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
     * A session opened by File > Open File has no viewer window: its first load gets one. "View
     * selected studies in new window" then loads into another new window.
     */
    @Test
    public void aNewSessionGetsAWindowAndViewInNewWindowOpensAnother() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final ViewerSession session = openCd("open-file-test");
        final List series = studySeries(session);
        final ViewerWindow[] windows = new ViewerWindow[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SeriesLoader loader = new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false);
                loader.loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
                windows[0] = session.getLayoutManager().getCurrent();
                loader.loadSeries(series, LoadRequestType.LOAD_IN_NEW);
                windows[1] = session.getLayoutManager().getCurrent();
            }
        });
        assertNotNull(windows[0]);
        assertNotSame(windows[0], windows[1]);
        assertEquals(2, session.getLayoutManager().frameCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                windows[0].dispose();
                windows[1].dispose();
            }
        });
    }

    /**
     * MedView, an outside application of the feature list: its path set on its settings page (a
     * script that records its arguments) enables its Tools menu item once the study shows, and
     * the item writes the series to a folder and runs the path with "-import" and that folder.
     */
    @Test
    public void theSeriesOpensInAnOutsideApplication() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File args = new File(folder.getRoot(), "args");
        final File script = new File(folder.getRoot(), "medview");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" > " + args + "\n").getBytes());
        script.setExecutable(true);
        final ViewerSession session = openCd("outside-application-test");
        final List series = studySeries(session);
        final ViewerWindow[] window = new ViewerWindow[1];
        final JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
                for (Iterator i = window[0].menuManager.getContributors().iterator(); i.hasNext();) {
                    FormPanel page = ((ViewerExtension) i.next()).getSettingsPanel();
                    if (page instanceof CommandEditor && page.getName().equals("MedView")) {
                        page.showPanel();
                        ((JTextField) page.getComponent(1)).setText(script.getPath());
                        page.hidePanel();
                    }
                }
                new SeriesLoader(session, LoadRequestResolver.createLoader(session), null, false).loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
                JMenu tools = window[0].getJMenuBar().getMenu(3);
                for (int i = 0; i < tools.getItemCount(); i++) {
                    if (tools.getItem(i) != null && "Launch MedView".equals(tools.getItem(i).getText())) {
                        item[0] = tools.getItem(i);
                    }
                }
            }
        });
        for (int i = 0; i < 100 && !item[0].isEnabled(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item[0].doClick();
            }
        });
        for (int i = 0; i < 100 && args.length() == 0; i++) {
            Thread.sleep(50);
        }
        String[] line = new String(Files.readAllBytes(args.toPath())).trim().split(" ");
        assertEquals("-import", line[0]);
        assertTrue(new File(line[1], "1.2.826.0.1.3680043.2.1.4.1.dcm").isFile());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0].dispose();
            }
        });
    }

    /**
     * A CD viewer session as the CD viewer mode starts it, over a DICOMDIR (made by dcmmkdir) of
     * the image of {@link EllipseMeasurementTest#writeImage}.
     */
    private ViewerSession openCd(String user) throws Exception
    {
        File cd = folder.newFolder();
        new File(cd, "IMAGES").mkdir();
        EllipseMeasurementTest.writeImage(new File(cd, "IMAGES/IM1"));
        assertEquals(0, new ProcessBuilder("dcmmkdir", "+I", "+id", cd.getPath(), "+D", cd.getPath() + "/DICOMDIR", "IMAGES/IM1")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:" + cd.getPath() + "/DICOMDIR" });
        ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode.createMode(parser).configure(session, false);
        session.loadUserInfo();
        SiteDefaultsLoader.loadSiteDefaults(session);
        session.preferenceStore = ModalityToolConfig.forUser(user);
        session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
        return session;
    }

    private static List studySeries(ViewerSession session) throws Exception
    {
        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        return ((Study) search.getSearchResults().get(0)).getSeriesList();
    }
}
