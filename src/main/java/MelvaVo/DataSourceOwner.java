package MelvaVo;

/**
 * Something shown or sorted in place of the data source it belongs to.
 */
public interface DataSourceOwner
{
    DataSource getDataSource();
}
