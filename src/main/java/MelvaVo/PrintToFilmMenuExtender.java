/*
 * Adds a print-to-film menu item to four patient-search menus when the viewer is a WorkspaceFrame.
 * Each item opens the session's print composer and loads series into it. The study and series
 * extras menus share one listener, which takes the selected series from the event's view set. The
 * two DICOM menus each get a listener that finds the search pane from the event and loads the
 * series of its study model or of its series model. The listeners are built once, on the first
 * contributeMenu call for a WorkspaceFrame, and reused after that; each one shows the composer
 * before handing over the series.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Gui.PatientSearchActionHandler;
import SoldeRo.Gui.PatientSearchExtender;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * Extends the menus on PatientSearch results to provide access to DICOM print composer functionality.
 */
public final class PrintToFilmMenuExtender extends ViewerExtension {
    private static final String PRINT_TO_FILM_LABEL = "Print to film...";

    /**
     * Kept for the listeners, which use its session to look up the DicomPrintPanel and its
     * composer.
     */
    private SessionFrame viewer;
    /**
     * Supplies the default controller for a session, which every listener casts to
     * DicomPrintPanel.
     */
    private DicomPrintPlugin mainWindow;
    private ActionListener printListener;
    /**
     * These four item fields hold the item most recently added for each menu type; each
     * contributeMenu call for that type replaces it.
     */
    private JMenuItem studyMenuItem;
    private JMenuItem seriesMenuItem;
    private ActionListener dicomStudyListener;
    private ActionListener dicomSeriesListener;
    private JMenuItem dicomSeriesMenuItem;
    private JMenuItem dicomStudyMenuItem;

    /**
     * Constructs an extender to add DICOM print composer functionality to the specified viewer.
     *
     * @param viewer the viewer to add DICOM print composer functionality to
     * @param mainWindow the main window that is used to access the printing functionality
     */
    public PrintToFilmMenuExtender(final SessionFrame viewer, final DicomPrintPlugin mainWindow) {
        super(viewer.session);

        this.viewer = viewer;
        this.mainWindow = mainWindow;
    }

    /**
     * Adds a "Print to film..." item to the four patient-search extras menus and returns true for
     * them. Any other menu type, or a viewer that is not an WorkspaceFrame, gets no item and
     * false.
     */
    public final boolean contributeMenu(final MenuType menuType, final MinimalMenuInterface mmi) {
        // Checked before the listeners are built, so a viewer of any other type never creates
        // them.
        if (!(viewer instanceof WorkspaceFrame)) {
            return false;
        }

        // All three listeners are built together the first time, so a non-null printListener means
        // the two DICOM listeners exist as well.
        if (printListener == null) {
            printListener = new ActionListener() {
                public final void actionPerformed(final ActionEvent ev) {
                    // The handler is built from the event, and its view set supplies the selected
                    // series that are loaded below.
                    PatientSearchActionHandler patientSearchHelper = new PatientSearchActionHandler(ev);

                    ViewerSession session = getViewer(PrintToFilmMenuExtender.this).session;
                    DicomPrintPanel mainPanel =
                            (DicomPrintPanel) getMainWindow(PrintToFilmMenuExtender.this).getDefaultController(session);
                    PrintComposerFrame printComposer = mainPanel.printComposer;

                    SeriesLoadHandler loadHandler = new SeriesLoadHandler(printComposer);
                    // The composer is shown before the series are handed to the load handler.
                    printComposer.show();

                    loadHandler.handleSeries(patientSearchHelper.getViewSet().getSelectedSeries());
                }
            };

            // true loads the series of the search pane's study model; false loads those of its
            // series model.
            dicomStudyListener = createPrintListener(true);
            dicomSeriesListener = createPrintListener(false);
        }

        // Study and series extras both use printListener; only the two DICOM menu types get the
        // listeners built with a flag.
        if (menuType == PatientSearchExtender.PatientMenuType.STUDY_EXTRAS) {
            mmi.addSeparator();
            studyMenuItem =
                    createMenuItem(
                            PRINT_TO_FILM_LABEL,
                            "PRINT-TO-FILM",
                            "add-and-show-print-composer.png", printListener);
            mmi.add(studyMenuItem);

            return true;
        } else if (menuType == PatientSearchExtender.PatientMenuType.SERIES_EXTRAS) {
            mmi.addSeparator();
            seriesMenuItem =
                    createMenuItem(
                            PRINT_TO_FILM_LABEL,
                            "PRINT-TO-FILM",
                            "add-and-show-print-composer.png",
                            printListener);
            mmi.add(seriesMenuItem);

            return true;
        } else if (menuType == PatientSearchExtender.PatientMenuType.DICOM_SERIES_EXTRAS) {
            mmi.addSeparator();
            dicomSeriesMenuItem =
                    createMenuItem(
                            PRINT_TO_FILM_LABEL,
                            "PRINT-TO-FILM",
                            "add-and-show-print-composer.png",
                            dicomSeriesListener);
            mmi.add(dicomSeriesMenuItem);

            return true;
        } else if (menuType == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS) {
            mmi.addSeparator();
            dicomStudyMenuItem =
                    createMenuItem(
                            PRINT_TO_FILM_LABEL,
                            "PRINT-TO-FILM",
                            "add-and-show-print-composer.png",
                            dicomStudyListener);
            mmi.add(dicomStudyMenuItem);

            return true;
        }

        // Any other menu type adds nothing, not even a separator.
        return false;
    }

    /**
     * No toolbar content is contributed for any context.
     */
    public final boolean contributeToolBar(final ToolBarContext context, final JToolBar toolBar) {
        return false;
    }

    public final void handleEvent(final ViewerEvent event) {
        // Currently, this extender doesn't need to respond to any events.
    }

    private static JMenuItem createMenuItem(
            final String itemText, final String command, final String iconName, final ActionListener listener
    ) {
        // The icon is scaled to 20 by 20 pixels.
        JMenuItem menuItem = new JMenuItem(itemText, IconLoader.getScaledIcon(iconName, 20, 20));
        menuItem.setActionCommand(command);
        menuItem.addActionListener(listener);

        return menuItem;
    }

    /**
     * Each call returns a new listener bound to forStudy; contributeMenu keeps one listener for
     * each value.
     */
    private ActionListener createPrintListener(final boolean forStudy) {
        return new ActionListener() {
            public final void actionPerformed(final ActionEvent ev) {
                ViewerSession session = getViewer(PrintToFilmMenuExtender.this).session;
                DicomPrintPanel mainPanel =
                        (DicomPrintPanel) getMainWindow(PrintToFilmMenuExtender.this).getDefaultController(session);
                PrintComposerFrame printComposer = mainPanel.printComposer;

                SeriesLoadHandler loadHandler = new SeriesLoadHandler(printComposer);
                printComposer.show();

                // The session is passed along, but printSeriesForEvent does not use it.
                printSeriesForEvent(loadHandler, ev, session, forStudy);
            }
        };
    }

    private static void printSeries(final SeriesLoadHandler loadHandler, final ActionEvent ev, final boolean processStudy) {
        DicomSearchPane source = SearchResultUtilities.findSearchPane(ev);

        // With no search pane found, nothing is loaded, although the calling listener has already
        // shown the composer.
        if (source == null) {
            return;
        }

        loadHandler.handleSeries(processStudy ? source.getStudyModel().getSeries() : source.getSeriesModel().getSeries());
    }

    /**
     * Static accessors that the anonymous listeners use to reach the extender's fields through
     * PrintToFilmMenuExtender.this.
     */
    public static SessionFrame getViewer(PrintToFilmMenuExtender extender) {
        return extender.viewer;
    }

    public static DicomPrintPlugin getMainWindow(PrintToFilmMenuExtender extender) {
        return extender.mainWindow;
    }

    public static void printSeriesForEvent(SeriesLoadHandler loadHandler, ActionEvent ev, ViewerSession session, boolean forStudy) {
        printSeries(loadHandler, ev, forStudy);
    }
}
