package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocationProvider;

import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;

import java.io.File;

/**
 * Creates an ImageSeriesLoader whose series locations are read from a
 * property of the series' DataModel.
 */
public final class SeriesLocatorFactory {
    /**
     * Study and series data both come from cacheDir. Series locations are read from a property of
     * the DataModel rather than looked up.
     */
    public static ImageSeriesLoader create(File cacheDir) {
        SeriesLocationProvider prov = new SeriesLocationProvider() {
            public CancellableCallable createSeriesLocationProvider(DataModel selectedSeries) {
                return new SeriesPropertyProvider(selectedSeries);
            }
        };

        return new ImageSeriesLoader(SearchFactories.createStudyFactory(cacheDir), SearchFactories.createSeriesFactory(cacheDir), prov);
    }

    /* fetches the location of a series stored in a DataModel */
    private static final class SeriesPropertyProvider implements CancellableCallable {
        private final DataModel model;

        public SeriesPropertyProvider(DataModel dataModel) {
            model = dataModel;
        }

        public Object call() throws Exception {
            return model.getProperty(PatientSeriesDataModel.HiddenSeriesLocationProperty);
        }

        /**
         * Reading a property returns at once, so there is nothing to cancel.
         */
        public void cancel() {}
    }
}
