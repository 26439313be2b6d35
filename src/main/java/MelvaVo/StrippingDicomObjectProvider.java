package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomAttributeStripper;
import com.syrobex.lib.dicomtools.DicomObjectFilter;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.PrivateGroupStripper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link DicomObjectProvider} that updates series and image level metadata.
 */
public final class StrippingDicomObjectProvider
    implements DicomObjectProvider
{
    private final SeriesHeader seriesHeader;

    private final SeriesHeaderDicomUpdater seriesFilter;
    private final WindowLevelUpdater contextFilter;
    private final DicomObjectFilter filter;

    public StrippingDicomObjectProvider(SeriesHeader seriesHeader,
                                        DicomObjectProvider dicomObjectProvider,
                                        ImageDataCache imageCache,
                                        List dicomObjectFilters)
    {
        this.seriesHeader = seriesHeader;

        String seriesModality = seriesHeader.getSeriesModality();
        Collection modalityRegistry = ResliceSeriesHeader.tagsForModality(seriesModality);

        // The tags chosen by the series modality decide which series header values are applied to
        // each object.
        this.seriesFilter = new SeriesHeaderDicomUpdater(this.seriesHeader,
                                                         modalityRegistry);
        this.contextFilter = new WindowLevelUpdater(imageCache);

        List filters = new ArrayList();

        // Order matters: strippers run first so the series and windowing updates written next are
        // not removed, and caller filters run last on the finished object.
        addStrippers(filters);  // strip private groups and attributes
        filters.add(this.seriesFilter); // add new series metadata
        filters.add(this.contextFilter); // add image windowing
        filters.addAll(dicomObjectFilters); // other filters last

        this.filter = new DicomObjectFilter(dicomObjectProvider, filters);
    }

    /**
     * Adds stripping filters to the list. These filters will remove private
     * groups and selected attributes.
     *
     * @param filterList List of filters to which the strippers will be added.
     */
    public static void addStrippers(List filterList)
    {
        filterList.add(new PrivateGroupStripper(true));
        filterList.add(new DicomAttributeStripper(123));
    }

    /**
     * Returns the dicom object for the given sop instance UID after stripping it.
     */
    public DicomObject getDicomObjectByUid(String sopInstanceUid)
    {
        // An unknown SOP instance UID yields null here without consulting the wrapped provider.
        ImageId imageId = seriesHeader.findImageId(sopInstanceUid, -1);
        if (imageId == null) {
            return null;
        }

        // note: not thread safe or reentrant
        this.seriesFilter.imageId = imageId;
        this.contextFilter.imageId = imageId;

        return this.filter.getDicomObjectByUid(sopInstanceUid);
    }
}
