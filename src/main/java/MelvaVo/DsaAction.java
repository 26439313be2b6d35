/*
 * Drives the digital subtraction angiography tool of a viewer window: one toolbar button and two
 * menu items share this object as their handler and are enabled together. It listens for image
 * view selection, viewer disable and series update events, and enables the controls only when the
 * relevant series is non-empty XA. Activating builds a DsaDataset from the selected series, opens
 * it in that series' viewing-area slot, sets its window level from the base image and opens a
 * DsaDialog. The dialog calls onDsaClosed to put the base series back. The dsaView field keeps at
 * most one dialog open at a time and is cleared on close.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class DsaAction extends ViewerAction2 implements EventListener
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final double SUBTRACTION_WIDTH_FACTOR = 0.5;
    private static final String DSA_TITLE = "Digital Subtraction Angiography";
    private static final String DSA_ID = "DSA";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final ViewerWindow context;
    private ToolbarButton dsaButton;
    public ToolMenuItem dsaToolbarItem;
    public ToolMenuItem dsaMenuItem;
    private DsaDialog dsaView;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public DsaAction(final ViewerWindow context)
    {
        this.context = context;
        ImageIcon icon = IconLoader.load("dsa.png");
        dsaButton = new ToolbarButton(DSA_ID, DSA_TITLE, icon, this);
        dsaToolbarItem = new ToolMenuItem(DSA_ID, MenuStrings.EMPTY, DSA_TITLE, icon, KeyEvent.VK_X, this);
        dsaMenuItem = new ToolMenuItem(DSA_ID, MenuStrings.EMPTY, DSA_TITLE, icon, KeyEvent.VK_X, this);
        // Controls start disabled until an event reports a non-empty XA series.
        setButtonsEnabled(false);
        // Registers for view selection and viewer disable on the window and for series updates on
        // the session; eventReceived handles all three.
        context.addEventListener(ImageViewSelectedEvent.class, this);
        context.addEventListener(ViewerDisabledEvent.class, this);
        context.session.addEventListener(SeriesUpdatedEvent.class, this);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void onAction(final ActionEvent event)
    {
        activate();
    }

    public void activate()
    {
        // already has previous dialog opened
        if (dsaView != null)
        {
            dsaView.show();

            return;
        }

        ImageView selectedView = getActiveImageView();
        DatasetSeries selectedImages = selectedView == null ? null : selectedView.getDataset();

        // Nothing happens without a selected view, for a non-XA series, or when the selected
        // series is itself a DSA result, so subtraction is never applied to a subtracted series.
        if ((selectedImages == null) || (selectedImages.getModality() != Modality.XA) || (selectedImages instanceof DsaDataset))
        {
            return;
        }

        createDsaView(selectedImages, selectedView.getStackPosition());
    }

    public void eventReceived(final EventObject evt)
    {
        SeriesView seriesView;
        DatasetSeries series;

        // Each event picks the series whose state decides the enabled flag: the newly selected
        // view's series, the DefaultSearchConfig instance when the viewer is disabled, or for
        // series updates the selected series view's data, falling back to that same instance when
        // none is selected.
        if (evt instanceof ImageViewSelectedEvent)
        {
            seriesView = ((ImageView)evt.getSource()).presentation;

            // ignore views that belong to another viewing area
            if (seriesView.parentPanel != context.viewingArea)
            {
                return;
            }

            series = seriesView.getSeriesData();
        }
        else if (evt instanceof ViewerDisabledEvent)
        {
            series = DefaultSearchConfig.getInstance();
        }
        else
        {
            seriesView = context.viewingArea.getSelectedSeriesView();
            series = (seriesView == null) ? DefaultSearchConfig.getInstance() : seriesView.getSeriesData();
        }

        updateState(series);
    }

    public ToolMenuItem getDsaToolbarItem()
    {
        return dsaToolbarItem;
    }

    public ToolMenuItem getDsaMenuItem()
    {
        return dsaMenuItem;
    }

    private JButton getDsaButton()
    {
        return dsaButton;
    }

    public void onDsaClosed(DsaDataset dsaDataset)
    {
        // put the base series back where the DSA series was shown, unless it was cancelled
        if (!((DerivedImageSeries)dsaDataset).baseSeries.cancelled)
        {
            // The argument order is reversed from createDsaView: the base series is opened at the
            // slot that currently holds the DSA series.
            placeDsaImage(dsaDataset, ((DerivedImageSeries)dsaDataset).baseSeries, ((DerivedImageSeries)dsaDataset).baseSeries.getModality());
            // placeDsaImage has just added the base series to the registry, and this removes it
            // again.
            context.dsaRegistry.remove(((DerivedImageSeries)dsaDataset).baseSeries.datasetSeries);
        }

        // The DSA series leaves the registry whether or not the base was cancelled.
        context.dsaRegistry.remove(dsaDataset.datasetSeries);
        context.dataRefresher.refresh();

        // Clearing the field lets the next activate build a new dialog instead of showing this one
        // again.
        dsaView = null;
    }

    private void createDsaView(DatasetSeries baseSeries, StackPosition selectedImageId)
    {
        DsaDataset dsaData = DsaDataset.create(context.session.stateTracker, baseSeries, baseSeries.getImageIds());
        // The DSA series is opened in the slot where the base series is shown and is registered in
        // dsaRegistry.
        placeDsaImage(baseSeries, dsaData, baseSeries.getModality());
        getActiveImageView().getDisplayState().refresh();

        dsaView = new DsaDialog(context, dsaData, this);
        // The view reference on the DSA series is released only after the dialog has been built
        // from it.
        dsaData.datasetSeries.releaseViewReference();

        SeriesView viewingArea = context.viewingArea.getSelectedSeriesView();
        SeriesViewState activePatient = viewingArea.getDisplayedDataset();
        // Moves the new display to the image position that was selected in the base view, but only
        // if that position is valid for the displayed stack.
        addToSelection(selectedImageId, activePatient);
        viewingArea.notifyViews();
        // The window level is derived from the base series' current image and stored on the entry
        // for the DSA series' current image.
        applyWindowLevel(dsaData, activePatient);
        context.dataRefresher.refresh();
    }

    private static void applyWindowLevel(DsaDataset dsaDataset, SeriesViewState patientState)
    {
        DatasetSeries parentSeries = ((DerivedImageSeries)dsaDataset).baseSeries;
        ImageId baseImageId = parentSeries.getCurrentImageId();
        WindowLevel baseWl = parentSeries.getDefaultWindowLevel(baseImageId);
        // Example: a base width of 400 and centre of 40 give a subtraction window of width 200 and
        // centre 40.
        WindowLevel wl = WindowLevel.createWindowLevelFromWidthCentre((DsaAction.SUBTRACTION_WIDTH_FACTOR * baseWl.getWidth()), baseWl.getCentre());
        patientState.imageStore.getEntry(dsaDataset.getCurrentImageId()).setWindowLevel(wl);
    }

    private static void addToSelection(StackPosition selectedImageId, SeriesViewState patientState)
    {
        final ImageStack context = patientState.getContext();

        if (context.isValidPosition(selectedImageId))
        {
            patientState.loader.applyTo(selectedImageId);
        }
    }

    private void placeDsaImage(DatasetSeries baseSeries, DatasetSeries newSeries, Modality seriesModality)
    {
        // The layout for the new series comes from the preference store's settings for the given
        // modality.
        SeriesViewDescription destination = context.session.preferenceStore.forModality(seriesModality).getWindowLevel();
        // The new series replaces whatever is at the index of baseSeries in the viewing area.
        int selectedSeries = context.viewingArea.indexOfSeries(baseSeries.datasetSeries);
        context.viewingArea.openSeriesAt(selectedSeries, newSeries, destination);
        context.dsaRegistry.add(newSeries.datasetSeries);
    }

    private ImageView getActiveImageView()
    {
        return context.viewingArea.getSelectedSeriesView().getSelectedView();
    }

    private void updateState(DatasetSeries baseSeries)
    {
        String disabledReason = null;

        // The empty check comes first, so an empty viewport reports "Empty viewport." rather than
        // the modality reason; when disabled, the reason goes into the tooltip.
        if (baseSeries.isEmpty())
        {
            disabledReason = "Empty viewport.";
        }
        else if ((baseSeries.getModality() != Modality.XA))
        {
            disabledReason = "Modality is not a XA";
        }

        boolean isEnabled = disabledReason == null;
        setButtonsEnabled(isEnabled);

        if (isEnabled)
        {
            dsaButton.setToolTipText(DSA_TITLE);
        }
        else
        {
            dsaButton.setToolTipText(GuiUtilities.getToolTip("Digital Subtraction Angiography disabled", disabledReason));
        }
    }

    /**
     * The button and both menu items share one enabled state.
     */
    private void setButtonsEnabled(final boolean isEnabled)
    {
        dsaButton.setEnabled(isEnabled);
        dsaToolbarItem.setEnabled(isEnabled);
        dsaMenuItem.setEnabled(isEnabled);
    }

    // loads the image in the background, then creates the DSA view on the event thread
    private void createDsaInBackground(final DatasetSeries baseSeries, final ImageId currentId)
    {
        CallableUtilities.execute(new Callable()
            {
                public Object call() throws IOException, DicomException
                {
                    return computeDicomObject(DsaAction.this, baseSeries, currentId);
                }
            },
            new CallAdapter()
            {
                public void handleSuccess(final Object retValue)
                {
                    createDsaForImage(DsaAction.this, baseSeries, new StackPosition(-1));
                }

                public void handleException(final Exception exception)
                {
                    exception.printStackTrace();
                    dsaView = null;
                }
            }, Invoker.EVENT_THREAD_INVOKER);
    }

    private static DicomObject loadDicomObject() throws IOException, DicomException
    {
        return null;
    }

    public static DicomObject computeDicomObject(DsaAction dsaaction, DatasetSeries series, ImageId imageid) throws IOException, DicomException
    {
        return loadDicomObject();
    }

    public static void createDsaForImage(DsaAction dsaaction, DatasetSeries series, StackPosition stackposition)
    {
        // Static entry point that forwards to the private createDsaView.
        dsaaction.createDsaView(series, stackposition);
    }

    public static DsaDialog setDsaView(DsaAction dsaaction, DsaDialog dsadialog)
    {
        return dsaaction.dsaView = dsadialog;
    }
}
