package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Used to handle Measurement actions coming from menu items or buttons.
 */
public final class MeasurementActionHandler extends ToolRegistry {

    /**
     * Class constructor.
     *
     * @param context   the tool context.
     * @param allowedMs the allowed measurement tools.
     */
    public MeasurementActionHandler(final MarkupFrameExtender context, final Set allowedMs) {
        super(context);
        // The allowed set is turned into a list before registration; each element must be a
        // NamedViewerItem.
        handleItems(new java.util.ArrayList(allowedMs));
    }

    /**
     * Handle a measurement action coming from a menu item or a button.
     *
     * @param event Action event received
     */
    public final void handleAction(final ActionEvent event) {
        // Clearing and calibrating leave the renderer as it is; every other command resets it
        // first.
        if (event.getActionCommand().equals("CLEAR-MEASUREMENT")) {
            clearMeasurement();
        } else if (event.getActionCommand().equals("CALIBRATE-MEASUREMENT")) {
            calibrateMeasurement();
        } else {
            getContext().mainController.resetRenderer();
        }

        // Runs after the branch for every command, so clear and calibrate also become the active
        // tool.
        activateTool(event.getActionCommand());
    }

    /**
     * Resets the active view and applies the cursor of the active tool.
     */
    public final void refreshView() {
        final ImageView view = getContext().imageArea.getSelectedSeriesView().getSelectedView();
        view.getDisplayModel().resetActiveTool();

        // A tool without a cursor leaves the view's current cursor in place.
        final Cursor cursor = getContext().mainController.activeTool.getCursor();

        if (cursor != null) {
            view.presentation.setCursor(cursor);
        }

        view.repaint();
    }

    /**
     * Clear all measurements.
     */
    private void clearMeasurement() {
        final ImageView view = getContext().imageArea.getSelectedSeriesView().getSelectedView();
        view.getDisplayModel().removeCompleteTools();
        view.repaint();
    }

    /**
     * Calibrate an image using a region specified using linear measurement.
     */
    public final void calibrateMeasurement() {
        final ImageView view = getContext().imageArea.getSelectedSeriesView().getSelectedView();
        final ViewportModel docAdapter = view.getDisplayState();
        final Annotation selectedMeas = docAdapter.annotations.getActiveTool();

        // Both checks show a dialog themselves, so a false result has already informed the user.
        if (isLinearMeasurement(selectedMeas)) {
            if (confirmRecalibration(docAdapter)) {
                final CalibrationDialog dialog = new CalibrationDialog(getContext());
                dialog.show();

                // A cancelled calibration dialog changes nothing.
                if (dialog.confirmed) {
                    // we have a positive dialog, calculate slope in mm
                    final LinearMeasurementTool meas = (LinearMeasurementTool) selectedMeas;
                    // lengthCm is converted to mm and then divided by the measured length. For
                    // example, 5 cm over a length of 100 gives 50 / 100 = 0.5 mm per unit. A
                    // zero-length line would give infinity.
                    final double mms = dialog.lengthCm * 10.0 / meas.getLength();
                    docAdapter.setRescaleSlope(mms);
                    // Listeners are told the view changed so they pick up the new rescale slope.
                    getContext().fireEvent(new CalibrationChangeEvent(view));
                }
            }
        }
    }

    /**
     * Check to see if Annotation parameter is a Linear measurement.
     *
     * @param annotation Annotation to be tested
     * @return True if the passed-in Annotation is a Linear measurement
     */
    private boolean isLinearMeasurement(final Annotation annotation) {
        // The null check is redundant because instanceof is false for null; it is kept for
        // clarity.
        if (annotation == null || !(annotation instanceof LinearMeasurementTool)) {
            final String message = "Please select or draw a Linear Measurement.";
            final String title = "Calibration";
            MultiMonitorOptionDialog.showConfirmDialog(getContext(), message, title,
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check to see if user really wants to recalibrate image.
     *
     * @param docAdapter ViewportModel
     * @return True if user wants to continue
     */
    private boolean confirmRecalibration(final ViewportModel docAdapter) {
        // Check for already calibrated images
        if (!docAdapter.hasModalityRescale()) {
            // Images without a modality rescale are calibrated without asking.
            return true;
        }

        final int retcode = MultiMonitorOptionDialog.showConfirmDialog(getContext(),
            "Image already calibrated. Continue?", "Calibration", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog counts the same as Cancel.
        if (retcode != JOptionPane.OK_OPTION) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Add the tools of the given list (of NamedViewerItem objects) to the registry.
     *
     * @param allowedTools the tools to add
     */
    private void handleItems(final List allowedTools) {
        final Iterator iter = allowedTools.iterator();
        while (iter.hasNext()) {
            addTool((NamedViewerItem) iter.next());
        }
    }

}
