/*
 * Supplies whichever DataSource the implementer reports as currently selected.
 */
package MelvaVo;

public interface SelectedDataSourceProvider
{
   public DataSource getSelectedDataSource();
}
