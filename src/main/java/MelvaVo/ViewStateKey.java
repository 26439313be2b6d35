/*
 * Pairs a DataSource with an optional SearchCriterion as a key. Two keys are equal when their data
 * sources are equal and their criteria are both null or equal. The hash uses only the data source,
 * so keys that differ only in criterion share a hash.
 */
package MelvaVo;

public final class ViewStateKey implements SelectedDataSourceProvider
{

    public SearchCriterion state;
    public DataSource descriptor;

    public ViewStateKey(DataSource dataset) 
    {
        // A key built without a criterion has a null state and equals only keys whose state is
        // also null.
        this(dataset, null);
    }

    public ViewStateKey(final DataSource dataset, SearchCriterion criterion) 
    {
        this.descriptor = dataset;
        this.state = criterion;
    }
    
    public final SearchCriterion getState()
    {
        return state;
    }

    public final DataSource getSelectedDataSource() 
    {
        return descriptor;
    }

    public final boolean equals(Object o) 
    {
        if (!(o instanceof ViewStateKey))
            return false;
        final ViewStateKey ck = (ViewStateKey)o;
        return sameState(ck.state, this.state) && this.descriptor.equals(ck.descriptor);
    }

    public final int hashCode()
    {
        return this.descriptor.hashCode();
    }

    private static boolean sameState(SearchCriterion s1, SearchCriterion s2)
    {
        // Identity is checked first, so two null criteria count as the same state.
        return s1 == s2 || 
                (s1 != null && s2 != null && s1.equals(s2));
    }
}
