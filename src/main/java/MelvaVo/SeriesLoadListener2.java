/*
 * Callbacks for series loading: ready, located, or unable to reload; the ready and reload-warning
 * calls may throw ServiceException.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import com.syrobex.lib.serialization.exception.ServiceException;

public abstract interface SeriesLoadListener2 {

    void onSeriesReady(DicomSeries DicomSeries) throws ServiceException;
    void onSeriesLocated(SeriesLocation header, String path);
    void warnCannotReload(DicomSeries DicomSeries, String warning) throws ServiceException;
}
