/*
 * Hosts a report viewer for one study in its own frame, built from the calling session frame's
 * settings and the series header. The constructor needs a fixed order: the header and window
 * manager are stored first, addReportViewer builds the viewer from them, and only then are the
 * viewer's buttons added and the frame shown, since show reads the viewer. Closing the window, or
 * the viewer's own close action, asks the window manager to close this frame for the patient, and
 * updateHeader points the open viewer at another exam.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import SolneRix.SeriesHeader;

import DrariNix.Export.PrintableLogoImageProvider;
import DrariNix.Gui.ActionHandler;
import DrariNix.Gui.ImpressionsTool;
import DrariNix.Gui.ReportViewer;

import LandeNor.DebugManager;

import com.syrobex.tools.lib.PredicateUtils;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Predicate;

public final class ReportViewerFrame extends JFrame {
	private SessionFrame context;
	private ViewerWindowManager windowPlacement;
	private ReportViewer reportViewer;
	private SeriesHeader seriesHeader;

	public ReportViewerFrame(SessionFrame viewer, GartaTro.ReportViewer reportViewer, SeriesHeader header, boolean exportReport) {
		super("Report Viewer");
		ImageIcon icon = new ImageIcon(getClass().getResource("/Viewer/Gui/Icons/reports.png"));
		setIconImage(icon.getImage());
		
		context = viewer;
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeReport();
			}
		});
		
		windowPlacement = viewer.session.getSessionManager();
		seriesHeader = header;
		
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(8,8,8,8));
		setContentPane(contentPane);
		addReportViewer(contentPane, reportViewer);
		pack();
		// The frame takes the main window's size, replacing the packed size, and cascadeLocation
		// then offsets it from the main window.
		setSize(windowPlacement.getMainWindowSize());
		cascadeLocation();
		contentPane.add(BorderLayout.SOUTH, this.reportViewer.createButtonsPanel());
		show();
		
		// When the frame is opened for export, the viewer's export dialog opens at once, unless
		// the viewer has export disabled; in that case a no-report error is shown instead.
		if (exportReport) {
			if (!this.reportViewer.isExportEnabled()) {
				MultiMonitorOptionDialog.showConfirmDialog(this,
					"No report was found for this study.",
					"Exporting Report",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			} else {
				this.reportViewer.showExportDialog();
			}
		}
		
	}

	private void cascadeLocation() {
		Point location = windowPlacement.getMainWindowLocation();
		// Offsets the frame by 25 pixels per open window: with two windows and the main window at
		// (100, 80), the frame goes to (150, 130).
		int offset = windowPlacement.getWindowCount()*25;
		int x = (int)(location.getX() + offset);
		int y = (int)(location.getY() + offset);
		setLocation(new Point(x,y));
	}

	public String toString() {
		return "<" + getClass().getName() + ": "
			+ seriesHeader.getStudyAccessionNumber() + "^"
			+ seriesHeader.getRequestedProcedureId() + ">";
	}

	private void addReportViewer(final JPanel contentPane, final GartaTro.ReportViewer reportViewer) {
		String patientId = seriesHeader.getPatientId();
		String patientName = seriesHeader.getPatientName();
		setTitle("Reports : [" + patientName + "] [" + patientId + "]");

		// Only a ViewerWindow context supplies a per-patient filter; any other context keeps
		// PredicateUtils.TRUE.
		Predicate filter = PredicateUtils.TRUE;
		if (context instanceof ViewerWindow) {
			ViewerWindow viewerWindow = (ViewerWindow)context;
			filter = viewerWindow.viewerContext.filter.getPredicateFor(patientId);
		}

		Map statusMap = Collections.EMPTY_MAP;
		// If the lookup fails, the error is logged and the empty map is kept, so the viewer still
		// opens, without status descriptions.
		try {
			statusMap = context.session.controlFile.GetSection("ORDER_STATUS_CODES_DESCRIPTION");
		} catch (Exception e) {
			DebugManager.getDefault().printException("Unable to get section: ORDER_STATUS_CODES_DESCRIPTION",e);
		}

		this.reportViewer = new ReportViewer(
			this,
			reportViewer,
			context.session.user,
			context.session.serverUrl,
			seriesHeader.getStudyAccessionNumber(),
			seriesHeader.getRequestedProcedureId(),
			windowPlacement.preferences,
			createActionHandler(),
			createLogoProvider(seriesHeader),
			windowPlacement.exportConfiguration,
			getReportsDirectory(),
			filter,
			statusMap,
			DebugLog.getDebug());

		contentPane.add(BorderLayout.CENTER, this.reportViewer);
	}

	private ActionHandler createActionHandler() {
		// Gives the viewer a way back to this frame: its close request goes through closeReport,
		// just like the window's close button.
		return new ActionHandler() {
			public ReportViewer getReportViewer() {
				return reportViewer;
			}
			public void close() {
				closeReport();
			}
		};
	}

	public void updateHeader(SeriesHeader header) {
		// Does nothing until the viewer exists; after that, both the exam identifiers and the logo
		// provider are rebuilt from the new header.
		if (this.reportViewer != null) {
			this.reportViewer.updateExamId(header.getStudyAccessionNumber(), header.getRequestedProcedureId());
			this.reportViewer.updateReportImageProvider(createLogoProvider(header));
		}
	}

	private static File getReportsDirectory() {
		File tmpDirectory = null;
		try {
			tmpDirectory = TempDirectoryManager.getInstance().createTempSubdirectory("reports");
		} catch (IOException e) {
			DebugManager.getDefault().printException(
				"Warning: could not create temporary subdirectory 'reports' on user's temporary CViewer directory. " +
				"Using DrariNix's default temporary directory instead.",e);
		}
		// Returns null when the subdirectory could not be created.
		return tmpDirectory;
	}

	private PrintableLogoImageProvider createLogoProvider(SeriesHeader header) {
        ViewerSession session = context.session;
        URL serverUrl = session.serverUrl;
        // A BaseViewerFrame context supplies the study entry, side panel state and image area for
        // a ReportLogoProvider; other contexts get a provider built from the server URL alone.
        if (context instanceof BaseViewerFrame) {
            StudyEntry currentStudy = session.stateTracker.getStudy(header.getStudyInstanceUid());
            BaseViewerFrame frame = (BaseViewerFrame)context;
            AbstractViewerLayout abstractViewerLayout = frame.sidePanelState;
            return new ReportLogoProvider(serverUrl, currentStudy, abstractViewerLayout, frame.imageArea);
        } else {
            return new PrintableLogoImageProvider(serverUrl);
        }
    }

	public void closeReport() {
		windowPlacement.closeWindow(this, seriesHeader.getPatientId());
	}

	public void show() {
		super.show();
		// After the frame is shown, the viewer's always-on-top state is reset, and any impression
		// tool is deiconified and raised so it is not left behind this frame.
		reportViewer.resetAlwaysOnTop();
		ImpressionsTool impressions = reportViewer.getCurrentImpressionTool();
		if (impressions != null) {
			// Restore the impression tool and bring it to the front
			GuiUtilities.deiconify(impressions);
			impressions.show();
			impressions.toFront();
		}
	}

} // end ReportViewerFrame
