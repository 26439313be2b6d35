package MelvaVo;

/**
 * Told when a data source is selected for a search or deselected.
 */
public interface SourceFilter
{
    void sourceSelected();

    void sourceDeselected();
}
