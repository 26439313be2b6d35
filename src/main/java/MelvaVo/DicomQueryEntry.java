/*
 * Wraps a DICOM server configuration as a series data source, passing the display type, server id,
 * name and loader on to the base class.
 */
package MelvaVo;

import SoldeRo.Search.SeriesSearcher;

import java.util.List;

/**
 * An {@link AbstractSeriesEntry} that belongs to a DICOM server configuration.
 */
public final class DicomQueryEntry extends AbstractSeriesEntry {

    public final DicomServerConfig config;

    public DicomQueryEntry(DicomServerConfig config, DisplayName type, String serverId,
                           String dataSetDisplayName, SeriesSearcher loader) {
        super(type, serverId, dataSetDisplayName, loader);
        this.config = config;
    }

    /**
     * Equality and hashing depend only on config, so entries built from equal configs match
     * whatever their other arguments.
     */
    public int hashCode() {
        return config.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DicomQueryEntry))
            return false;

        DicomQueryEntry q = (DicomQueryEntry) obj;
        return config.equals(q.config);
    }

    public List getChildren() {
        return null;
    }

    public DicomServerConfig getServerConfig() {
        return config;
    }

}
