package MelvaVo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A comparator for DataSource objects (or owners of DataSource objects) which
 * orders them by the position of their type in the array supplied at
 * construction.
 */
public final class DataSourcePriorityComparator implements Comparator {

    private Map priorities = new HashMap();

    /**
     * Create a new comparator in which the priority of each type is its index
     * in the supplied array.
     *
     * @param dsList
     *        an array of {@link DisplayName} objects, in priority order
     */
    public DataSourcePriorityComparator(final DisplayName[] dsList) {
        final List dataSourceInfos = Arrays.asList(dsList);
        for (int i = 0; i < dataSourceInfos.size(); i++) {
            // Lower index means higher priority. If a DisplayName appears twice, its last index
            // wins.
            priorities.put(dataSourceInfos.get(i), new Integer(i));
        }
    }

    public int compare(final Object o1, final Object o2) {
        final DataSource ds1 = toDataSource(o1);
        final DataSource ds2 = toDataSource(o2);
        // Subtracting is safe here because priorities are array indices and never negative.
        return getPriority(ds1) - getPriority(ds2);
    }

    private static DataSource toDataSource(final Object o) {
        DataSource out = null;

        if (o instanceof DataSource) {
            out = (DataSource)o;
        } else if (o instanceof SelectedDataSourceProvider) {
            out = ((SelectedDataSourceProvider)o).getSelectedDataSource();
        }

        if (out != null) {
            return out;
        } else {
            // Objects of any other type, and owners that return a null data source, are rejected
            // rather than sorted.
            throw new IllegalArgumentException("Cannot compare object " + o + ", expected DataSource or SelectedDataSourceProvider object.");
        }
    }

    private int getPriority(final DataSource ds) {
        if (priorities.containsKey(ds.getConfig())) {
            return ((Integer)priorities.get(ds.getConfig())).intValue();
        } else {
            // A config not listed at construction makes compare throw rather than fall back to a
            // default order.
            throw new IllegalArgumentException("Unknown DataSourceType [" + ds.getConfig() + "], cannot evaluate its display priority in the GUI");
        }
    }
}
