package MelvaVo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Creates an instance of a {@link FilenameFilter} that excludes files named after
 * the series held by the viewer registry.
 */
public final class ExcludedFileFilterFactory extends DiskSpaceWatermarks {

    /**
     * Initializes a newly created ExcludedFileFilterFactory object.
     */
    public ExcludedFileFilterFactory() {
    }

    /**
     * Creates a new instance of a {@link FilenameFilter}.
     *
     * @return a new instance of a FilenameFilter.
     */
    public final FilenameFilter createFilter() {
        // Built once when createFilter is called, so series registered later are not excluded by
        // this filter.
        final Set viewerSeries = new HashSet();
        final Iterator iterator = ViewerRegistry.getInstance().collectNames().iterator();
        while (iterator.hasNext()) {
            // Every element that collectNames returns is cast to DicomSeries; any other element
            // type throws ClassCastException.
            final DicomSeries series = (DicomSeries) iterator.next();
            viewerSeries.add(series.seriesInstanceUid);
        }

        return new FilenameFilter() {

            public final boolean accept(final File directory, final String name) {
                // Matches the whole file name against series instance UIDs, case-sensitively; the
                // directory argument is ignored.
                if (!viewerSeries.contains(name)) {
                    return true;
                }
                return false;
            }

        };
    }

}
