package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Listens to a window's series loader for presentation state (PR) series. Each one that becomes
 * ready is read, and its presentation states are reported to the listener as the list of
 * PresentationDescriptions to apply; the series loaded last is the one that counts.
 */
public final class LatestSeriesLoader implements SeriesLoadListener2
{
    private final CallListener listener;

    public LatestSeriesLoader(CallListener listener)
    {
        this.listener = listener;
    }

    public void onSeriesReady(final DicomSeries series)
    {
        if (series.getModality() != Modality.PR) {
            return;
        }
        // The listener applies the states to the window's views, on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                read(series);
            }
        });
    }

    private void read(DicomSeries series)
    {
        try {
            // A loaded PR series keeps its objects in its header, so no session is needed.
            List objects = PresentationStateLoader.getDicomObjects(null, series, null);
            List descriptions = new ArrayList(objects.size());
            for (Iterator i = objects.iterator(); i.hasNext(); ) {
                descriptions.add(describe(new PresentationState((DicomObject) i.next(), false)));
            }
            listener.handleSuccess(descriptions);
        }
        catch (Exception e) {
            listener.handleException(e);
        }
        finally {
            listener.handleFinally();
        }
    }

    public void onSeriesLocated(SeriesLocation location, String path)
    {
    }

    public void warnCannotReload(DicomSeries series, String warning)
    {
    }

    private static PresentationDescription describe(final PresentationState state)
    {
        final List imageUids = new ArrayList();
        for (Iterator i = state.getReferencedImages().iterator(); i.hasNext(); ) {
            imageUids.add(((AnnotationItem) i.next()).getSopInstanceUid());
        }
        return new PresentationDescription() {
            public void apply(SeriesViewState viewState) {
                try {
                    PresentationState.applyPresentationState(viewState, state);
                }
                catch (DicomException e) {
                    DebugLog.exception("Could not apply presentation state to series " + state.getReferencedSeriesUid(), e);
                }
            }

            public List getImageUids() {
                return imageUids;
            }

            public String getSeriesUid() {
                return state.getReferencedSeriesUid();
            }
        };
    }
}
