package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectUpdater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the values that a series header holds for one image (imageId; the series values when it
 * is null) into DICOM objects, for the given tags (toolkit tag indices). Tags the header has no
 * value for are left as they are.
 */
public final class SeriesHeaderDicomUpdater implements DicomObjectUpdater
{
    private final SeriesHeader header;
    private final List tags;
    /**
     * Set before update to write one image's values; null writes the series values.
     */
    public ImageId imageId = null;

    /** @param tags Integer tag indices */
    public SeriesHeaderDicomUpdater(SeriesHeader header, Collection tags)
    {
        this.header = header;
        // Copied, so later changes to the caller's collection do not change the tags written.
        this.tags = new ArrayList(tags);
    }

    public SeriesHeaderDicomUpdater(SeriesHeader header, int[] tags)
    {
        this.header = header;
        // Boxed as Integer, the type update reads back.
        this.tags = new ArrayList(tags.length);
        for (int i = 0; i < tags.length; i++) {
            this.tags.add(new Integer(tags[i]));
        }
    }

    public final void update(DicomObject dicomObject) throws DicomException
    {
        for (Iterator i = tags.iterator(); i.hasNext(); ) {
            int tag = ((Integer) i.next()).intValue();
            Object value = imageId == null ? header.getElementValue(tag) : header.getElementValue(imageId, tag);
            if (value == null) {
                continue;
            }
            // A multi-valued element is written value by value: three values fill indices 0 to 2.
            if (value instanceof Object[]) {
                Object[] values = (Object[]) value;
                for (int k = 0; k < values.length; k++) {
                    dicomObject.set(tag, values[k], k);
                }
            }
            else {
                dicomObject.set(tag, value);
            }
        }
    }
}
