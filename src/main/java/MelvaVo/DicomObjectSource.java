package MelvaVo;

import SolneRix.DicomSeriesHeader;

import com.archimed.dicom.DicomObject;

import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.util.Collections;
import java.util.List;

/**
 * DicomObjectProviders over the DICOM objects of a loaded series or over a single object; an
 * object is found by its SOP instance UID, and an unknown UID gives null.
 */
public final class DicomObjectSource
{
    private DicomObjectSource()
    {
    }

    /** The objects of the series: its cached header if it has one, else read from its location. */
    public static DicomObjectProvider fromSeries(final ViewerSession session, final DicomSeries series)
    {
        return new DicomObjectProvider() {
            public DicomObject getDicomObjectByUid(String uid) {
                try {
                    List objects = PresentationStateLoader.getDicomObjects(session, series, uid);
                    return DicomSeriesHeader.getDicomObjectByUid(objects, uid);
                }
                catch (Exception e) {
                    DebugLog.exception("Could not read DICOM object " + uid, e);
                    return null;
                }
            }
        };
    }

    /** The given object, when the UID is its SOP instance UID. */
    public static DicomObjectProvider fromDicomObject(final DicomObject object)
    {
        return new DicomObjectProvider() {
            public DicomObject getDicomObjectByUid(String uid) {
                // Any UID other than the object's own SOP instance UID gives null.
                return DicomSeriesHeader.getDicomObjectByUid(Collections.singletonList(object), uid);
            }
        };
    }
}
