package MelvaVo;

/**
 * Decides whether two images belong to the same dataset of a series.
 */
public interface GroupingStrategy
{
    /**
     * True puts a and b into one dataset; false keeps them apart.
     */
    boolean matches(DatasetKey a, DatasetKey b);
}
