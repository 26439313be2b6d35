package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The data sources the viewer searches (local database, PACS, DICOM nodes), in display priority,
 * with the one the user works with (the active source). Each change is announced as a
 * DataSourceChangeEvent through the dispatcher.
 */
public final class DataSourceManager
{
    public static final DisplayName LOCAL_DATABASE = new DisplayName("Local");

    /**
     * Sort order of getPriorities, handed to DataSourcePriorityComparator.
     */
    private static final DisplayName[] PRIORITY_ORDER = {
        LOCAL_DATABASE, CdViewerMode.CD_SOURCE, PacsSearchItemFactory.PACS_SOURCE, QueryFactory.DICOM_SOURCE
    };

    /**
     * The queue that loads the series found in these sources.
     */
    public final EventBus host;
    public final EventBus seriesLoader;

    private final ExceptionDispatcher dispatcher;
    private final List items = new ArrayList();
    private DataSource activeDataSource;

    public DataSourceManager(EventBus queue, ExceptionDispatcher dispatcher)
    {
        // host and seriesLoader are always the same queue.
        this.host = queue;
        this.seriesLoader = queue;
        this.dispatcher = dispatcher;
    }

    private void fireChanged()
    {
        // Every caller invokes this after leaving its synchronized block, so listeners run without
        // the manager's lock held.
        dispatcher.fireEvent(new DataSourceChangeEvent(this));
    }

    /**
     * Adds the source unless it is there already; the first source added becomes the active one.
     */
    public final void addItem(DataSource source)
    {
        synchronized (this)
        {
            if (items.contains(source))
            {
                // A duplicate, judged by equals, changes nothing and fires no event.
                return;
            }
            items.add(source);
            if (activeDataSource == null)
            {
                activeDataSource = source;
            }
        }
        fireChanged();
    }

    public final void removeItem(DataSource source)
    {
        synchronized (this)
        {
            items.remove(source);
            if (activeDataSource == source)
            {
                // The replacement is the first in insertion order, not in priority order. The
                // event fires even when the source was not present.
                activeDataSource = items.isEmpty() ? null : (DataSource) items.get(0);
            }
        }
        fireChanged();
    }

    /**
     * All sources, in display priority.
     */
    public final synchronized List getPriorities()
    {
        // Sorting a copy leaves the insertion order that removeItem and save rely on unchanged.
        List sorted = new ArrayList(items);
        Collections.sort(sorted, new DataSourcePriorityComparator(PRIORITY_ORDER));
        return sorted;
    }

    /**
     * The sources a session can search, in display priority: not the CDs, whose studies their own
     * study lists show.
     */
    public final List findItems(ViewerSession session)
    {
        List sources = getPriorities();
        // removeAll compares with equals. The session argument is not used.
        sources.removeAll(load(CdViewerMode.CD_SOURCE));
        return sources;
    }

    public final synchronized DataSource getActiveDataSource()
    {
        return activeDataSource;
    }

    public final void setActiveDataSource(DataSource source)
    {
        synchronized (this)
        {
            // Any source, null included, is taken as given, and the event fires even when nothing
            // changed.
            activeDataSource = source;
        }
        fireChanged();
    }

    /**
     * The kind of the active source; null when there is none.
     */
    public final synchronized DisplayName getConfig()
    {
        return activeDataSource == null ? null : activeDataSource.getConfig();
    }

    /**
     * The first PACS source, or null.
     */
    public final DataSource getDefaultDataSource()
    {
        return findFirst(PacsSearchItemFactory.PACS_SOURCE);
    }

    /**
     * The first local database source, or null.
     */
    public final DataSource getFirstLocalItem()
    {
        return findFirst(LOCAL_DATABASE);
    }

    private synchronized DataSource findFirst(DisplayName kind)
    {
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            DataSource source = (DataSource) it.next();
            // Kinds are compared by identity, so getConfig must return these same DisplayName
            // instances.
            if (source.getConfig() == kind)
            {
                return source;
            }
        }
        return null;
    }

    /**
     * The sources of one kind, as a new list the caller may change.
     */
    public final synchronized List load(DisplayName kind)
    {
        List result = new ArrayList();
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            DataSource source = (DataSource) it.next();
            if (source.getConfig() == kind)
            {
                result.add(source);
            }
        }
        return result;
    }

    /**
     * Replaces the sources of one kind by the given ones, in their order.
     */
    public final void save(DisplayName kind, List sources)
    {
        synchronized (this)
        {
            for (Iterator it = items.iterator(); it.hasNext();)
            {
                if (((DataSource) it.next()).getConfig() == kind)
                {
                    it.remove();
                }
            }
            // The new sources go after all other kinds and are not checked for duplicates. A null
            // active source stays null even when sources now exist.
            items.addAll(sources);
            if (activeDataSource != null && !items.contains(activeDataSource))
            {
                // Only a previously active source that was removed and not added back is replaced,
                // by the first source in the list.
                activeDataSource = items.isEmpty() ? null : (DataSource) items.get(0);
            }
        }
        fireChanged();
    }
}
