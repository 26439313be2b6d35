package MelvaVo;

import com.syrobex.lib.dicomtools.DicomObjectProvider;

/**
 * For a series shown in the viewer (possibly derived, such as a reconstruction), the series it is
 * made from and the provider of that series' DICOM objects.
 */
public interface DicomObjectProviderFactory
{
    /**
     * The provider of DICOM objects for the series the given one is made from.
     */
    public DicomObjectProvider getProvider(DatasetSeries source);

    public DatasetSeries resolveObject(DatasetSeries source);
}
