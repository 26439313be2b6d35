package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocationProvider;

import ZentaLia.Client.MoveClient;
import ZentaLia.Pacs.MoveRequest;
import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Creates objects to handle the loading of series from a DICOM server,
 * including DICOM C-MOVE clients.
 */
public final class SeriesMoveFactory {

    /**
     * Creates an instance of the <code>ImageSeriesLoader</code> class for the
     * supplied server, using study and series find factories and a series
     * location provider for that server.
     *
     * @param server
     *        the configuration of the server which contains the data that we
     *        need to load
     *
     * @return the ImageSeriesLoader for the server
     */
    public static ImageSeriesLoader createSeriesLoader(final DicomServerConfig server) {
    	// Every loader built here reaches the server using the workstation's own AE title as the
    	// calling AE.
    	return new ImageSeriesLoader(FindSearchFactories.studyFactory(server), FindSearchFactories.seriesFactory(server),
    			createLocationProvider(server));
    }

    private static SeriesLocationProvider createLocationProvider(final DicomServerConfig serverConfig) {
    	return new SeriesLocationProvider() {
    		public CancellableCallable createSeriesLocationProvider(final DataModel dataModel) {
	    		// Arguments are host, port, the called AE from the server config, and the calling
	    		// AE of this workstation.
	    		return new DicomConnectionCallable(new DicomConnectionParameters(
	    				serverConfig.hostname,
	    				serverConfig.port,
	    				serverConfig.aeTitle,
	    				WorkstationConfig.getInstance().getAeTitle()),
	    				dataModel);
    		}
    	};
    }

	/**
     * Create a <code>MoveClient</code> instance that requests a series's data.
     *
     * @return a <code>MoveClient</code> for a series move request, using the
     *         calling AE of the supplied parameters
     */
    public static MoveClient createMoveClient(final DicomConnectionParameters params, final String studyUid, final String seriesUid) {
    	final MoveRequest request = MoveRequest.createSeriesMoveRequest(studyUid, seriesUid);
    	// The calling AE is taken from params, not from the workstation config.
    	return new MoveClient(request, params, params.getCallingAe());
    }
}
