/*
 * Extends a series location with the DataModel the series came from, which is exposed both as a
 * public final field and through getDataModel. loadDataSeries loads by the location's series UID
 * alone through SeriesLoader, and the attached data model plays no part in that load.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import java.util.List;

public final class DataModelSeriesLocation extends SeriesLocation
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    public final DataModel dataModel;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public DataModelSeriesLocation(String seriesUid, DataModel dataModel)
    {
        super(seriesUid);
        this.dataModel = dataModel;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public DataModel getDataModel()
    {
        return dataModel;
    }

    public static List loadDataSeries(DataModelSeriesLocation location)
    {
        return SeriesLoader.loadSeries(location.getSeriesUid());
    }
}
