package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Notification.NotificationType;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Action for capturing the current view and saving it to a JPEG file.
 */
public final class JpegExportAction extends ViewerAction2 {
	
	/**
	 * A non persisted set of the user names that have already exported
	 * jpeg files through the export dialog this session.
	 */
	private static Set exportedSeries = new HashSet();
	
	/**
	 * The viewer.
	 */
	private BaseViewerFrame viewer;

	/**
	 * Creates a <code>JpegExportAction</code>.
	 * 
	 * @param viewer a <code>BaseViewerFrame</code>.
	 */
	public JpegExportAction(BaseViewerFrame viewer) {
		super();
		this.viewer = viewer;
	}

	/**
	 * Exports the image.
	 * 
	 * @param e an <code>ActionEvent</code>
	 */
	public final void handleEvent(ActionEvent e) {

		// Action commands other than these two are ignored.
		if (e.getActionCommand().equals("JPEG-EXPORT")) {
			exportJpeg();
		} else if (e.getActionCommand().equals("JPEG-EXPORT-AS")) {
			exportJpegAs();
		}
	}

	/**
	 * Exports the currently displayed images after a successful execution of
	 * {@link JpegDialog}.
	 */
	public final void exportJpegAs() {

		SeriesView seriesView = viewer.imageArea.getSelectedSeriesView();
		// An empty series stops here with a notice, before the dialog opens.
		if (seriesView.getSeriesData() == null || seriesView.getSeriesData().isEmpty()) {
			MultiMonitorOptionDialog.showConfirmDialog(viewer, "Please select a non-empty series.",
				"Export JPEG images", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		JpegDialog dialog = new JpegDialog(viewer);
		dialog.show();

		// The user name is recorded only when the dialog is accepted. After that, exportJpeg can
		// skip the dialog for this user until the JVM exits, since the set is static and not
		// persisted.
		if (dialog.accepted) {
			exportedSeries.add(viewer.session.username);
			runExport();
		}
	}

	/**
	 * Exports the currently displayed images. If the selected series is the same 
	 * as the last series that the settings were saved and the settings are valid,
	 * then the exports will be done with the saved settings. Otherwise - the export 
	 * dialog defaults to the chosen settings and starts the export.
	 */
	public final void exportJpeg() {
		
		SettingsPage settings = viewer.session.getSettingsPage();
		SeriesView seriesView = viewer.imageArea.getSelectedSeriesView();
		ImageView view = seriesView.getSelectedView();
		// The quick path needs saved settings, non-null metadata and image events, a matching
		// series key, a previous dialog export by this user, and valid settings. The null checks
		// come first so the later dereferences cannot fail.
		if (settings == null
				|| seriesView.getSeriesData() == null
				|| seriesView.getSeriesData().imageEvents == null
				|| !settings.seriesKey.equals(seriesView.getSeriesData().imageEvents)
				|| !exportedSeries.contains(viewer.session.username)
				|| !JpegDialog.isValid(viewer, view, settings)) {
			exportJpegAs();
		} else {
			runExport();
		}
	}
	
	private void runExport() {
		ImageView view = viewer.imageArea.getSelectedSeriesView().getSelectedView();
		
		SettingsPage settings = viewer.session.getSettingsPage();
		if (settings == null) {
			// should never occur (validate should have got us here)
			viewer.session.notifier.notifyMinorOnlyOnce(
				viewer.session.serverUrl.toString(), 
				"JpegDialog did not validate its parameters correctly.", 
				NotificationType.INTERNAL, "IV_25");
			return;			
		}
		
		DebugLog.trace("Exporting jpeg images: " + settings);
		// By default only the currently shown frame is exported. With allImages the range becomes
		// 0 to frame count - 1, inclusive.
		int first = view.getStackPosition().value;
		int last = first;
		if (settings.allImages) {
			first = 0;
			last = view.getZoomState().getContext().size()-1;
		}
		
		DebugLog.trace("Exporting jpeg images: "
			+ " size: " + settings.getSize() 
			+ " first: " + first
			+ " last: " + last
			+ " directory: " + settings.file 
			+ " filename prefix: " + settings.prefix);

		Dimension dimension = ScreenshotUtil.getDisplaySize(view.getDisplayState().getImageBounds());		
		
		// Hidden exports use the on-screen display size instead of the size in the settings.
		Dimension layoutSize = settings.hidden ? dimension : settings.getSize();
		FixedSizeView exportView = new FixedSizeView(
				viewer, layoutSize, !settings.readOnly, first, last, settings.file, settings.prefix);
		JpegExportWorker w = new JpegExportWorker(viewer, exportView);
		// The export runs on the started worker, so runExport returns before the export finishes.
		w.start();
	}

}
