package MelvaVo;

import SoldeRo.Data.Series;
import SoldeRo.Gui.NullRetrievalStatusListener;
import SoldeRo.Search.LocationFinder;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the presentation state (PR) series of a window's study. A series' search row without a
 * location (a PACS row) gets it from the search session's series mover, as the study's image series
 * get theirs (ViewWorker); the objects of the series are read, and its presentation states are
 * reported to the listener, on the event thread, as the list of PresentationDescriptions to apply;
 * the series loaded last is the one that counts.
 */
public final class LatestSeriesLoader
{
    /**
     * Completed calls are reported to this listener.
     */
    private final CallListener listener;

    public LatestSeriesLoader(CallListener listener)
    {
        this.listener = listener;
    }

    public void load(final ViewerSession session, final Series row)
    {
        // The list returned by call is delivered to the listener through
        // Invoker.EVENT_THREAD_INVOKER.
        CallableUtilities.execute(new Callable() {
            public Object call() throws Exception
            {
                // The location lookup has to run first, because the next line reads
                // row.getSeriesLocation(), which a PACS row only has after this update.
                LocationFinder.updateSeriesWithLocationInfo(session.searchSession, Collections.singletonList(row), NullRetrievalStatusListener.getInstance());
                List objects = PresentationStateLoader.loadObjects(session, row.getSeriesLocation(), null);
                // There is one description per loaded object, in load order. A series with no
                // objects still delivers an empty list.
                List descriptions = new ArrayList(objects.size());
                for (Iterator i = objects.iterator(); i.hasNext(); ) {
                    descriptions.add(describe(new PresentationState((DicomObject) i.next(), false)));
                }
                return descriptions;
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    private static PresentationDescription describe(final PresentationState state)
    {
        // The referenced image UIDs are collected once, here, so every getImageUids call returns
        // this same list.
        final List imageUids = new ArrayList();
        for (Iterator i = state.getReferencedImages().iterator(); i.hasNext(); ) {
            imageUids.add(((AnnotationItem) i.next()).getSopInstanceUid());
        }
        return new PresentationDescription() {
            public void apply(SeriesViewState viewState) {
                // A failed apply is logged and swallowed, so apply never passes a DicomException
                // on to its caller.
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
