/*
 * Takes each loaded series and hands every image in it to the frame's print composer controller.
 * Each image gets a view state built from the window-level description stored for its modality.
 * The work is run through EventQueueUtilities.invokeNowOrLater, and load errors are ignored.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.DicomPrint.Composer.PrintComposerFrameState;

import com.syrobex.lib.dicomtools.Modality;

public final class FrameSeriesLoadListener implements SeriesLoadListener {

	private final ViewerFrame frame;

	public FrameSeriesLoadListener(final ViewerFrame frame) {
		this.frame = frame;
	}

	public void onResult(final DicomSeries in) {
		// The view reference is taken before the hand-off and released in the finally block, so
		// the series stays referenced until the deferred run ends, even if processing throws.
		in.addViewReference();
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				try {
					processSeries(in);
				} finally {
					in.releaseViewReference();
				}
			}
		});
	}

	private void processSeries(final DicomSeries in) {
		for (int imageIndex = 0; imageIndex < in.getImageCount(); imageIndex++) {
			showSeries(in.getImageAt(imageIndex));
		}
	}

	private void showSeries(final DatasetSeries in) {
		// The cast requires the frame's mainController to be a PrintComposerFrameState; any other
		// controller throws ClassCastException.
		final PrintComposerFrameState printFrame = (PrintComposerFrameState) frame.mainController;
		final Modality modality = in.getModality();
		// Uses only the first view description of the modality defaults, a new one when none is stored.
		final SeriesViewDescription description = frame.session.preferenceStore.forModality(modality).getWindowLevel();
		printFrame.onLayoutEvent(in, SeriesViewState.create(in, description), description, ImageViewCreator.DEFAULT);
	}

	public void onError(final SeriesLocation location, final Throwable throwable) {
	}
}
