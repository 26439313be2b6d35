package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import SoldeRo.Data.Study;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.LoadRequestType;

import GuiUtilities.Event.EventDispatcher;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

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

    /**
     * Writes a series of that many images of {@link EllipseMeasurementTest#writeImage} and its
     * DICOMDIR into the folder, opens it in the CD viewer as a double click on its study does and
     * returns the viewer window once the first image is shown; skips without dcmtk or a display.
     */
    static ViewerWindow openStudy(File cd, int images) throws Exception
    {
        return show(openCd(cd, images, "open-study-test"));
    }

    /**
     * Opens, as the user, the CD of the files already in the folder's IMAGES in a new viewer
     * window and returns it once its selected view shows its image.
     */
    static ViewerWindow openCd(File cd, String user) throws Exception
    {
        return show(openCd(cd, 0, user));
    }

    /** A new viewer window of the session showing the CD's study. */
    static ViewerWindow show(final ViewerSession session) throws Exception
    {
        final ViewerWindow[] window = new ViewerWindow[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window[0] = session.getLayoutManager().createDefault();
            }
        });
        load(window[0]);
        return window[0];
    }

    /**
     * A CD viewer session as the CD viewer mode starts it, over the DICOMDIR (made by dcmmkdir)
     * of the files of the folder's IMAGES, after writing that many more images there.
     */
    static ViewerSession openCd(File cd, int images, String user) throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new File(cd, "IMAGES").mkdir();
        for (int i = 1; i <= images; i++) {
            EllipseMeasurementTest.writeImage(new File(cd, "IMAGES/IM" + i), i);
        }
        List command = new ArrayList(Arrays.asList("dcmmkdir", "+I", "+id", cd.getPath(), "+D", cd.getPath() + "/DICOMDIR"));
        String[] names = new File(cd, "IMAGES").list();
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            command.add("IMAGES/" + names[i]);
        }
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        return session(cd.getPath() + "/DICOMDIR", user);
    }

    /** A session as the CD viewer mode starts it over the DICOMDIR, with the user's preferences. */
    static ViewerSession session(String dicomdir, String user) throws Exception
    {
        ArgumentParser parser = new ArgumentParser(new String[] { "-cdviewer", "-dicomdir:" + dicomdir });
        ViewerSession session = new ViewerSession(parser.baseUrl);
        ViewerMode mode = ViewerMode.createMode(parser);
        mode.configure(session, false);
        // the mode's source, as the start's loadSearchSettings makes it the session's
        session.activeContext = mode.getDataSource(session);
        session.loadUserInfo();
        SiteDefaultsLoader.loadSiteDefaults(session);
        session.preferenceStore = ModalityToolConfig.forUser(user);
        session.initSiteConfiguration(false, false, false, Collections.EMPTY_LIST);
        return session;
    }

    /** The series of the CD's study, as its search finds them. */
    static List studySeries(ViewerSession session) throws Exception
    {
        SearchClient search = session.searchSession.createSearchClient();
        search.performSearch();
        return ((Study) search.getSearchResults().get(0)).getSeriesList();
    }

    /** Shows the CD's study in the window, as a double click on it does, and waits for its image. */
    static void load(final ViewerWindow window) throws Exception
    {
        final List series = studySeries(window.session);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SeriesLoader loader = new SeriesLoader(window.session, LoadRequestResolver.createLoader(window.session), null, false);
                loader.loadSeries(series, LoadRequestType.LOAD_IN_CURRENT);
                loader.setRelatedSeries(series);
            }
        });
        for (int i = 0; i < 100 && (shown(window) == null || !shown(window).hasContent()); i++) {
            Thread.sleep(50);
        }
    }

    /** The pixels of the selected view of the window; null while it has no series view. */
    static FrameBuffer shown(final ViewerWindow window) throws Exception
    {
        final FrameBuffer[] shown = new FrameBuffer[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SeriesView view = window.imageArea.getSelectedSeriesView();
                shown[0] = view == null ? null : view.getSelectedView().getDisplayState().getViewState();
            }
        });
        return shown[0];
    }

    /** Runs on the event thread and waits, twice, so what the first run queued has run too. */
    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The menu bar item of the window with that text, searched through the submenus. */
    static JMenuItem menuItem(ViewerWindow window, String text)
    {
        List items = new ArrayList();
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            collect(window.getJMenuBar().getMenu(i), items);
        }
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            JMenuItem item = (JMenuItem) i.next();
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    static void collect(JMenuItem item, List items)
    {
        items.add(item);
        if (item instanceof JMenu) {
            Component[] children = ((JMenu) item).getMenuComponents();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof JMenuItem) {
                    collect((JMenuItem) children[i], items);
                }
            }
        }
    }

    /** Presses, drags through the points and releases the left button in the view. */
    static void trace(final Component view, final Point[] points) throws Exception
    {
        onEdt(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK,
                    points[0].x, points[0].y, 1, false, MouseEvent.BUTTON1));
                for (int i = 1; i < points.length; i++) {
                    view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t + i, InputEvent.BUTTON1_DOWN_MASK,
                        points[i].x, points[i].y, 1, false, MouseEvent.BUTTON1));
                }
                Point last = points[points.length - 1];
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t + points.length, 0,
                    last.x, last.y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void close(final ViewerWindow window) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.dispose();
            }
        });
    }

    @Test
    public void theStudyOfTheCdIsShownWithItsPixels() throws Exception
    {
        ViewerWindow window = openStudy(folder.getRoot(), 1);
        FrameBuffer shown = shown(window);
        assertTrue(shown.hasContent());
        // pixel (x 4, y 3) of the file
        assertEquals(304, shown.getPixel(3 * 8 + 4));
        close(window);
    }

    /** Header Info shows the attributes of the image the selected view shows. */
    @Test
    public void headerInfoShowsTheSelectedImage() throws Exception
    {
        final ViewerWindow window = openStudy(folder.getRoot(), 3);
        final ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        final HeaderInfoDialog[] dialog = new HeaderInfoDialog[1];
        onEdt(new Runnable() {
            public void run() {
                ImageNavigator.stepView(view, true, false);
                dialog[0] = new HeaderInfoDialog(window);
            }
        });
        assertEquals("1.2.826.0.1.3680043.2.1.4.2", HeaderInfoDialog.getSopInstanceUid(dialog[0]));
        dialog[0].dispose();
        close(window);
    }

    /** -hide and -show (ViewerRegistry.suspendAll and resumeAll): the viewer window comes back. */
    @Test
    public void showBringsBackTheWindowThatHideHid() throws Exception
    {
        final ViewerWindow window = openStudy(folder.getRoot(), 1);
        onEdt(new Runnable() {
            public void run() {
                window.session.hideAllWindows();
            }
        });
        assertFalse(window.isShowing());
        onEdt(new Runnable() {
            public void run() {
                window.session.showAllWindows();
            }
        });
        assertTrue(window.isShowing());
        close(window);
    }

    /**
     * Tools holds one 3D View; the Stack tool dragged past the last image stops there; Close All
     * Studies and Series leaves no series in the views, the thumbnail bar or the Patient menu.
     */
    @Test
    public void theStackStopsAtTheLastImageAndCloseAllEmptiesTheWindow() throws Exception
    {
        final ViewerWindow window = openStudy(folder.getRoot(), 3);
        int views3d = 0;
        List tools = new ArrayList();
        collect(window.getJMenuBar().getMenu(3), tools);
        for (Iterator i = tools.iterator(); i.hasNext(); ) {
            views3d += "3D View".equals(((JMenuItem) i.next()).getText()) ? 1 : 0;
        }
        assertEquals(1, views3d);

        final ImageView view = window.imageArea.getSelectedSeriesView().getSelectedView();
        onEdt(new Runnable() {
            public void run() {
                StackScrollTool stack = new StackScrollTool(window);
                stack.onMousePressed(view, new Point(10, 10));
                stack.onMouseDragged(view, new Point(10, 210), new Point(10, 10));
            }
        });
        assertEquals(2, view.getStackPosition().value);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                menuItem(window, "Close All Studies and Series").doClick();
            }
        });
        MarkupJobsTest.answerDialog(window, "Yes", null);
        onEdt(new Runnable() {
            public void run() {
            }
        });
        assertTrue(window.imageArea.getSeriesViews().isEmpty());
        assertTrue(window.selectionState.grid.getSeriesViews().isEmpty());
        assertTrue(window.patientData.getPatients().isEmpty());
        close(window);
    }

    /** The Patient menu lists the window's series by patient and study; choosing one shows it. */
    @Test
    public void thePatientMenuShowsALoadedSeries() throws Exception
    {
        final ViewerWindow window = openStudy(folder.getRoot(), 3);
        onEdt(new Runnable() {
            public void run() {
                window.imageArea.clearGrid();
            }
        });
        assertEquals(null, shown(window));
        onEdt(new Runnable() {
            public void run() {
                ViewerMenu patient = (ViewerMenu) window.getJMenuBar().getMenu(5);
                patient.menuSelected(new MenuEvent(patient));
                JMenu study = (JMenu) ((JMenu) patient.getMenuComponent(0)).getMenuComponent(0);
                JMenuItem series = (JMenuItem) study.getMenuComponent(0);
                assertEquals("#1 : OT : ", series.getText());
                series.doClick();
            }
        });
        for (int i = 0; i < 100 && (shown(window) == null || !shown(window).hasContent()); i++) {
            Thread.sleep(50);
        }
        assertTrue(shown(window).hasContent());
        close(window);
    }

    /**
     * A session opened by File > Open File has no viewer window: its first load gets one. "View
     * selected studies in new window" then loads into another new window.
     */
    @Test
    public void aNewSessionGetsAWindowAndViewInNewWindowOpensAnother() throws Exception
    {
        final ViewerSession session = openCd(folder.newFolder(), 1, "open-file-test");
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
     * File > Open File... on a second DICOMDIR, while the viewer shows a first CD, opens a second
     * search window listing the second CD's study.
     */
    @Test
    public void openFileListsASecondCdInItsOwnSearchWindow() throws Exception
    {
        final ViewerWindow window = openStudy(folder.newFolder(), 1);
        // the first CD's source, as the start's loadSearchSettings adds it
        ViewerDataModel.getInstance().getDataStore().addItem(window.session.activeContext);
        final File second = folder.newFolder();
        openCd(second, 1, "open-file-test");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                menuItem(window, "Open File...").doClick();
            }
        });
        final JTable[] studies = new JTable[1];
        for (int i = 0; i < 200 && (studies[0] == null || studies[0].getRowCount() == 0); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Window[] windows = Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        if (windows[w] instanceof JDialog && windows[w].isShowing() && "Open File".equals(((JDialog) windows[w]).getTitle())) {
                            JFileChooser chooser = (JFileChooser) ((JDialog) windows[w]).getContentPane().getComponent(0);
                            chooser.setSelectedFile(new File(second, "DICOMDIR"));
                            chooser.approveSelection();
                        }
                        if (windows[w] instanceof WorkspaceFrame && windows[w].isShowing() && ((WorkspaceFrame) windows[w]).session != window.session) {
                            studies[0] = table((WorkspaceFrame) windows[w]);
                        }
                    }
                }
            });
        }
        assertNotNull(studies[0]);
        assertEquals(1, studies[0].getRowCount());
        ViewerDataModel.getInstance().getDataStore().save(CdViewerMode.CD_SOURCE, Collections.EMPTY_LIST);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SwingUtilities.getWindowAncestor(studies[0]).dispose();
                window.dispose();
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
        final File args = new File(folder.getRoot(), "args");
        final File script = new File(folder.getRoot(), "medview");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" > " + args + "\n").getBytes());
        script.setExecutable(true);
        final ViewerSession session = openCd(folder.newFolder(), 1, "outside-application-test");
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
                item[0] = menuItem(window[0], "Launch MedView");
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
        for (int i = 0; i < 400 && args.length() == 0; i++) {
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

    /** Closing a series view disposes its prefetcher, which then no longer listens to the session. */
    @Test
    public void aClosedSeriesViewsPrefetcherLeavesTheSession() throws Exception
    {
        final ViewerWindow window = openStudy(folder.getRoot(), 1);
        final ImagePrefetcher[] prefetcher = new ImagePrefetcher[1];
        onEdt(new Runnable() {
            public void run() {
                SeriesView view = window.imageArea.getSelectedSeriesView();
                prefetcher[0] = view.getHolderOf(view.getSelectedView());
                view.dispose();
            }
        });
        Field listener = ImagePrefetcher.class.getDeclaredField("seriesListener");
        Field dispatcher = ViewerSession.class.getDeclaredField("eventDispatcher");
        Method listeners = EventDispatcher.class.getDeclaredMethod("getListenerSet", Class.class);
        listener.setAccessible(true);
        dispatcher.setAccessible(true);
        listeners.setAccessible(true);
        Set registered = (Set) listeners.invoke(dispatcher.get(window.session), SeriesUpdatedEvent.class);
        assertFalse(registered.contains(listener.get(prefetcher[0])));
        close(window);
    }

    /** The first table in the container, or null. */
    static JTable table(Container container)
    {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            JTable found = children[i] instanceof JTable ? (JTable) children[i]
                : children[i] instanceof Container ? table((Container) children[i]) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
