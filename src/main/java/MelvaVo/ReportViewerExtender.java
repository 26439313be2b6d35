/*
 * Adds View Reports entries to patient search menus, the viewer's report menus and the viewer
 * toolbar, and keeps the viewer-side items enabled or disabled. Depending on the host frame type,
 * the constructor registers a ReportStateListener for image view selection and a listener for
 * training-mode node events; both end in setActive, which also honours the findingsHidden flag
 * that training mode sets. handleEvent binds the V key to open the viewer, and the created menu
 * and toolbar items are kept so setActive can update them.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Data.Series;
import SoldeRo.Gui.PatientSearchActionHandler;
import SoldeRo.Gui.PatientSearchExtender;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public final class ReportViewerExtender extends ViewerExtension {
    private static final String VIEW_REPORTS_LABEL = "View Reports";
    private SessionFrame host;
    private ToolMenuItem viewerItem;
    private ToolbarButton toolbarButton;
    private ToolMenuItem exportItem;
    /**
     * Set from training-mode events; while true, setActive disables every item and the V key does
     * nothing.
     */
    private boolean findingsHidden;
    private ReportStateListener stateListener;
    private EventListener trainingListener;

    public ReportViewerExtender(SessionFrame frame) {
        super(frame.session);
        findingsHidden = false;
        host = frame;

        if(host instanceof ViewerWindow) {
            stateListener = new ReportStateListener(this, (ViewerWindow)host);
            // The event class is loaded by name on first use and cached in a static field shared
            // by all instances.
            host.addEventListener((imageViewSelectedEventClass == null ? (imageViewSelectedEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : imageViewSelectedEventClass), stateListener);
        }
        if(host instanceof BaseViewerFrame) {
            trainingListener = new EventListener() {
                public void eventReceived(EventObject eventobject) {
                    NodeStateEvent v = (NodeStateEvent) eventobject;

                    // findingsHidden must be updated before setActive, which reads it to mask the
                    // node's availability.
                    findingsHidden = v.enabled;
                    DebugLog.debug("ViewReportsFrameExtender.TrainingModeListener: received TeachingCaseTrainingModeEvent with findingsHidden = " + findingsHidden);
                    setActive(v.getNode().mainController.isAvailable());
                }
            };
            host.addEventListener((cachedVvClass == null ? (cachedVvClass = loadClass("MelvaVo.NodeStateEvent")) : cachedVvClass), trainingListener);
        }
    }

    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menuInterface) {
        // Each matching block sets result to true; a type that matches none returns false.
        boolean result = false;

        // Series and study entries share the selection action; the DICOM series entry opens the
        // first row directly and the DICOM study entry collects series first.
        if (menuType == PatientSearchExtender.PatientMenuType.SERIES_EXTRAS) {
            result = addViewReportsItem(menuInterface, createSelectionAction());
        }

        if (menuType == PatientSearchExtender.PatientMenuType.STUDY_EXTRAS) {
            result = addViewReportsItem(menuInterface, createSelectionAction());
        }

        if (menuType == PatientSearchExtender.PatientMenuType.DICOM_SERIES_EXTRAS) {
            result = addViewReportsItem(menuInterface, createDicomAction(false));
        }

        if (menuType == PatientSearchExtender.PatientMenuType.DICOM_STUDY_EXTRAS) {
            result = addViewReportsItem(menuInterface, createDicomAction(true));
        }

        if (menuType == MenuEventType.REPORT_VIEWER_MENU) {
            // Kept in a field so setActive can enable or disable it later; exportItem and
            // toolbarButton are kept the same way.
            viewerItem = new ToolMenuItem("REPORT-VIEWER", MenuStrings.KEY_V, VIEW_REPORTS_LABEL, IconLoader.getIcon("reports.png"), KeyEvent.VK_R, new ReportViewerActions((BaseViewerFrame) host));
            menuInterface.add(viewerItem);
            result = true;
        }

        if (menuType == MenuEventType.REPORT_EXPORT_MENU) {
            exportItem = new ToolMenuItem("REPORT-EXPORT", "Export Report to PDF...", IconLoader.getIcon("reports.png"), 0, new ReportViewerActions((BaseViewerFrame) host));
            menuInterface.add(exportItem);

            result = true;
        }
        return result;
    }

    private static boolean addViewReportsItem(MinimalMenuInterface menuInterface, CommandHandler action) {
        menuInterface.addSeparator();
        menuInterface.add(new ToolMenuItem("REPORT-VIEWER", VIEW_REPORTS_LABEL, IconLoader.getIcon("reports.png"), 0, action));
        return true;
    }

    private CommandHandler createSelectionAction() {
        return new ViewerAction2() {
            public void handleAction(ActionEvent event) {
                // Keying by patient id keeps only the last selected series of each patient.
                Map<Object, Series> seriesRows =
                    new HashMap<Object, Series>();
                List<Series> series =
                    new PatientSearchActionHandler(event).getViewSet()
                            .getSelectedSeries();
                for (Series seriesRow : series) {
                    seriesRows.put(seriesRow.getPatientId(), seriesRow);
                }
                // Only one viewer is opened, for whichever entry the HashMap yields first, so with
                // several patients the choice does not follow selection order; an empty selection
                // opens nothing.
                for (Series seriesRow : seriesRows.values()) {
                    ReportViewerActions.openOrCreateViewer(host, new SeriesRow(seriesRow), false);
                    break;
                }
            }
        };
    }

    private CommandHandler createDicomAction(boolean collectSeries) {
        return new ReportSeriesAction(this, collectSeries);
    }

    public boolean contributeToolBar(ToolBarContext context, JToolBar toolBar) {
        // Only ViewerWindow hosts get a button, and only in the AFTER_LAYOUT context; the method
        // returns false in every case, even after adding it.
        if(!(host instanceof ViewerWindow)) {
            return false;
        }
        if (context == ToolBarContext.AFTER_LAYOUT) {
            toolbarButton = new ToolbarButton("REPORT-VIEWER", VIEW_REPORTS_LABEL, IconLoader.getIcon("reports.png"), new ReportViewerActions((BaseViewerFrame) host));
            toolBar.add(toolbarButton);
        }
        return false;
    }

    public void handleEvent(ViewerEvent event) {
        if (event instanceof ImageViewKeyHandler) {
            KeyAdapter keyListener = new KeyAdapter() {
                public void keyPressed(KeyEvent keyEvent) {
                    // findingsHidden is read at key-press time, so training-mode changes after
                    // binding still apply.
                    if (!findingsHidden) {
                        ReportViewerActions.openReportViewer((BaseViewerFrame) host, false);
                    }
                }
            };
            event.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), keyListener);
        }
    }

    public void setActive(boolean active) {
        // Example: setActive(true) while findings are hidden disables everything; items still null
        // because their menu or toolbar was never contributed are skipped.
        active = active && !findingsHidden;
        if (viewerItem != null) {
            viewerItem.setEnabled(active);
        }
        if (exportItem != null) {
            exportItem.setEnabled(active);
        }
        if(toolbarButton != null) {
            toolbarButton.setEnabled(active);
        }
    }

    public static SessionFrame getHost(ReportViewerExtender extender) {
        return extender.host;
    }

    public static Class imageViewSelectedEventClass;
    public static Class cachedVvClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
