/*
 * Builds search data sources. There is one per DICOM server that accepts queries, and one for the
 * local database, each backed by an ImageSeriesLoader that is registered with the entry it serves.
 * The local source runs SeriesLookup searches, limited for studies and unlimited for series, and
 * locates each series by its SeriesInstanceUID. findQuery maps a server configuration back to its
 * existing entry in a list.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;
import DataModels.SearchFramework.SeriesLocationProvider;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class QueryFactory {

    public static final DisplayName DICOM_SOURCE = new DisplayName("DICOM");

    public static DataSource createQuery(DicomServerConfig server) {
        // Fails before any loader is created, so a rejected server leaves nothing half built.
        if (!server.acceptsQueries)
            throw new IllegalArgumentException(server + " does not accept queries!");

        final ImageSeriesLoader loader = SeriesMoveFactory.createSeriesLoader(server);
        // The server's string form becomes the entry's server id.
        final String query = server.toString();
        final String dataSetDisplayName = server.getDisplayName();
        final DicomQueryEntry result = new DicomQueryEntry(server, DICOM_SOURCE, query,
                dataSetDisplayName, loader);
        // Registration comes after construction because the entry takes the loader in its
        // constructor, so the loader cannot know the entry earlier.
        loader.register(result);
        return result;
    }


    /**
     * The local database as a search source: studies and series from SeriesLookup, each series
     * read from its folder in the data folder.
     */
    public static DataSource createLocalQuery() {
        // The first factory serves study searches with a capped result count, the second serves
        // series searches with no cap.
        final ImageSeriesLoader loader = new ImageSeriesLoader(createLocalSearch(true), createLocalSearch(false),
                new SeriesLocationProvider() {
                    public CancellableCallable createSeriesLocationProvider(final DataModel series) {
                        return new CancellableCallable() {
                            public Object call() {
                                // The location is keyed by the series' SeriesInstanceUID property,
                                // and the cast assumes that property holds a String.
                                return new DataModelSeriesLocation((String) series.getProperty(DicomAttribute.SeriesInstanceUID), series);
                            }

                            public void cancel() {
                            }
                        };
                    }
                });
        // Identity equality keeps each local source distinct, even from another one created by a
        // later call.
        final DataSource result = new AbstractSeriesEntry(DataSourceManager.LOCAL_DATABASE, "Local", "Local", loader) {
            public boolean equals(Object other) {
                return this == other;
            }

            public int hashCode() {
                return System.identityHashCode(this);
            }
        };
        loader.register(result);
        return result;
    }

    private static SearchFactory createLocalSearch(final boolean studies) {
        return new SearchFactory() {
            public CancellableCallable create(final Match match, final int maxResults) {
                // A fresh SeriesLookup per created task lets cancel stop only that task's search.
                final SeriesLookup lookup = new SeriesLookup();
                return new CancellableCallable() {
                    public Object call() throws Exception {
                        return studies ? lookup.searchLimited(match, maxResults) : lookup.search(match);
                    }

                    public void cancel() {
                        lookup.cancel();
                    }
                };
            }
        };
    }

    /**
     * Returns the query that corresponds to <code>config</code> if it is in
     * <code>dataSources</code>.
     */
    public static AbstractSeriesEntry findQuery(DicomServerConfig config, List dataSources) {
        final Iterator it = dataSources.iterator();
        final Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                // Only aeTitle, hostname and port decide a match, which is looser than
                // DicomQueryEntry.equals; only a zero result counts.
                if (!(o1 instanceof DicomServerConfig) || !(o2 instanceof DicomServerConfig))
                    return -1;

                final DicomServerConfig s1 = (DicomServerConfig) o1;
                final DicomServerConfig s2 = (DicomServerConfig) o2;

                if (s1.aeTitle.equals(s2.aeTitle) &&
                    s1.hostname.equals(s2.hostname) &&
                    s1.port == s2.port)
                {
                    return 0;
                } else
                    return -1;
            }
        };

        for (; it.hasNext();) {
            Object o = it.next();
            // Entries of other kinds, such as the local source, are skipped, and the method
            // returns null when nothing matches.
            if (!(o instanceof DicomQueryEntry))
                continue;

            final DicomQueryEntry dq = (DicomQueryEntry) o;
            if (comp.compare(dq.config, config) == 0)
                return dq;
        }
        return null;
    }

}
