package MelvaVo;

import DataModels.DataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An abstract class which holds a StudySeriesCache, and provides the facility for fetching a
 * study's series list, and sorting it by its data source.
 */

public abstract class PrioritySortedSeries implements StringListLookup {

    // The cache from which a list of series are retrieved
    public final StudyDataManager seriesCache;

    // the list defining the order in which DataSource objects should be
    // sorted.
    public final List dataSourcePriority;

    public PrioritySortedSeries(StudyDataManager seriesCache, List dataSourcePriority) {
        this.seriesCache = seriesCache;
        this.dataSourcePriority = Collections.unmodifiableList(new ArrayList(dataSourcePriority));
    }

    public abstract List lookupList(String s);

    /**
     * Return a Comparator that uses the supplied DataSource sort-priority list to sort the
     * supplied collection.
     * 
     * @param dataSourcePriority
     *            Priority list of data sources to sort the collection with
     * @param listIdentifier
     *            String identifying the list type being sorted (used for error messages)
     * @param owner
     *            Owner of the list being sorted (used for error messages)
     * @return Comparator that uses the supplied DataSource priority list to sort a
     *         {@link DataModel} collection
     */
    private static Comparator createPriorityComparator(final List dataSourcePriority, final String listIdentifier, final String owner) {
        // Orders models by the index of their data source in the priority list, for example
        // priority [A,B] puts a B model after an A model. A source missing from the list, or two
        // models with the same source, throws IllegalStateException rather than ordering them.
        return new Comparator() {
            public int compare(Object o1, Object o2) {

                DataModel s1 = (DataModel)o1;
                DataModel s2 = (DataModel)o2;

                DataSource s1DS = (DataSource)s1.getProperty(DataSource.DATA_SOURCE_PROPERTY);
                DataSource s2DS = (DataSource)s2.getProperty(DataSource.DATA_SOURCE_PROPERTY);

                int s1Pos = dataSourcePriority.indexOf(s1DS);
                int s2Pos = dataSourcePriority.indexOf(s2DS);

                if (s1Pos == -1) {
                    throw new IllegalStateException(buildSortErrorMessage(listIdentifier, owner, o1, s1DS));
                }
                else if (s2Pos == -1) {
                    throw new IllegalStateException(buildSortErrorMessage(listIdentifier, owner, o2, s2DS));
                }
                if (s1Pos == s2Pos) {
                    // Equal positions are rejected so that each data source appears at most once
                    // per list.
                    throw new IllegalStateException(// NOT NLS
                        "Cannot have two studies with the same DataSource for the same row: " + listIdentifier + // NOT NLS
                            " with series searcher: " + s1DS.getDescription()); // NOT NLS
                }

                return (s1Pos < s2Pos) ? -1 : 1;

            }
        };

    }

    /**
     * Create a string suitable for use when thrown an error about a DataSource mismatch while
     * sorting a collection
     * 
     * @param owner
     *            Identifier printed after the StudySeriesCache text
     * @param listIdentifier
     *            Identifier printed after the dataSourcePriority text
     * @param ds
     *            DataSource of the DataModel causing the failed sort
     * @return String suitable for thrown into an exception
     */
    private static String buildMissingSourceMessage(String owner, String listIdentifier, DataSource ds) {
        return "A DataSource instance " + // NOT NLS
            " was found in the Master panel that was not in the dataSourcePriority List! " + listIdentifier + // NOT NLS
            " in the StudySeriesCache: " + owner + // NOT NLS
            " with DataSource: " + ds.getDescription(); // NOT NLS
    }

    /**
     * Sorts the element list in place by the order given in the data source priority list.
     * 
     * @param elementList
     *            List to sort by data source
     * @param dataSourceTypeList
     *            List of data source types to sort the list with
     * @param elementType
     *            String indicating the type of elements in the list
     * @param listIdentifier
     *            String identifying the element list
     * @return The list sorted by the supplied data source priority list. The returned list is the
     *         same list reference as the <code>elementList</code> parameter
     */
    public static List sortByPriority(List elementList, List dataSourceTypeList, String elementType, String listIdentifier) {
        // An empty list is treated as an error, not sorted.
        if (elementList.size() == 0) {
            throw new IllegalStateException(// NOT NLS
                "A " + elementType + " was found in the Master panel that was not in the StudySeriesCache! " + listIdentifier);
        }

        // The element type is passed in the comparator's owner slot, and it appears in error
        // messages only.
        Comparator tableComparator = createPriorityComparator(dataSourceTypeList, listIdentifier, elementType);

        // Sorts in place; the caller's list must be modifiable.
        Collections.sort(elementList, tableComparator);

        return elementList;

    }

    public static String buildSortErrorMessage(String listIdentifier, String owner, Object object, DataSource ds) {
        // The first two arguments are passed in swapped order to the parameter names of
        // buildMissingSourceMessage.
        return buildMissingSourceMessage(listIdentifier, owner, ds);
    }

}
