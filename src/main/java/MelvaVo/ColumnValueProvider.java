/*
 * Computes the value a table column shows for one data model.
 */
package MelvaVo;

import DataModels.DataModel;

public interface ColumnValueProvider
{
    public Object getValue(DataModel dataModel);
}
