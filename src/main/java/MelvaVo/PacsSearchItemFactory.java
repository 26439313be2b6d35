package MelvaVo;

import DataModels.ModelProperty;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Makes the search source of a PACS login: searches go to the PACS search servlet of the
 * session, series are loaded and reports read through the same session.
 */
public final class PacsSearchItemFactory
{
    /** Source type of every PACS source. */
    public static final DisplayName PACS_SOURCE = new DisplayName("PACS");

    /** The SoldeRo Series behind a series search result. */
    public static final ModelProperty SERIES_PROPERTY = new ModelProperty(Series.class, "PacsSeries", "PACS Series");

    /** The SoldeRo Study behind a study (or series) search result. */
    public static final ModelProperty STUDY_PROPERTY = new ModelProperty(Study.class, "PacsStudy", "PACS Study");

    private PacsSearchItemFactory()
    {
    }

    public static DataSource createSearchItem(ViewerSession session)
    {
        // Each call makes a new searcher and item, so every PACS source has its own.
        PacsSeriesSearcher searcher = new PacsSeriesSearcher(session);
        PacsSearchItem item = new PacsSearchItem(session, searcher);
        // Results of the searcher are tagged with the source that made them.
        searcher.resultListener = item;
        return item;
    }

    /**
     * The PACS source of the given session among sources, or null.
     */
    public static DataSource findSearchItem(ViewerSession session, List sources)
    {
        if (sources == null)
        {
            return null;
        }
        for (Iterator it = sources.iterator(); it.hasNext();)
        {
            Object source = it.next();
            // Sources match by session identity, not by URL or user name.
            if (source instanceof PacsSearchItem && ((PacsSearchItem) source).session == session)
            {
                return (DataSource) source;
            }
        }
        return null;
    }

    /** The server URL of a PACS source. */
    public static URL getItemUrl(DataSource source)
    {
        // Only for sources made by createSearchItem; any other source throws ClassCastException.
        return ((PacsSearchItem) source).session.serverUrl;
    }

    /** The user name a PACS source is logged in as. */
    public static String getItemLabel(DataSource source)
    {
        return ((PacsSearchItem) source).session.username;
    }

    private static final class PacsSearchItem extends AbstractSeriesEntry
    {
        private final ViewerSession session;
        private final TaskStarter connection;
        private final ReportViewerLoader credentials;

        private PacsSearchItem(ViewerSession session, PacsSeriesSearcher searcher)
        {
            // With no server URL, both the name and the description are "PACS".
            super(PACS_SOURCE, session.serverUrl == null ? "PACS" : session.serverUrl.getHost(),
                    session.serverUrl == null ? "PACS" : session.serverUrl.toString(), searcher);
            this.session = session;
            // The connection and the report loader are made once per source and are reused.
            this.connection = new TaskStarter(session);
            this.credentials = new ReportViewerLoader(session);
        }

        public TaskStarter getConnection()
        {
            return connection;
        }

        public ReportViewerLoader getCredentials()
        {
            return credentials;
        }

        public boolean equals(Object other)
        {
            // Two PACS sources are equal exactly when they share the same session object.
            return other instanceof PacsSearchItem && ((PacsSearchItem) other).session == session;
        }

        public int hashCode()
        {
            // The identity hash of the session keeps hashCode consistent with the == test in
            // equals.
            return System.identityHashCode(session);
        }
    }
}
