package MelvaVo;

import SolneRix.DisconnectMessage;
import SolneRix.SolneRixException;

import SoldeRo.Data.PacsSeriesLocation;

import CaltaLor.ProxyClient;
import CaltaLor.WaveletConnectionParameters;
import CaltaLor.WaveletDicomClient;

import java.util.List;

/**
 * wrapper class to manage the details of opening a wavelet series.
 * Calling this code connects to the server and blocks until the
 * DICOM objects of the series have been read.
 */
public final class WaveletSeriesHeaderLoader
{

    /**
     * read a collection of DicomObjects of the series from the server,
     * then close the connection.
     * @throws SolneRixException if the objects cannot be read or the server reports an error.
     */
    public static List loadDicomObjects( ViewerSession session, PacsSeriesLocation seriesLocation, String transferSyntax)
        throws SolneRixException
    {
        // The parameters come from the series' host; the proxy may replace them on connect.
        final WaveletConnectionParameters connectionParameters = session.createWaveletParameters( seriesLocation.getHost());
        // These start as null so finally can tell which connections were created.
        ProxyClient proxyClient = null;
        WaveletDicomClient waveletClient = null;
        try
        {
            // Created inside try, so the finally block still runs if connect throws.
            proxyClient = new ProxyClient( connectionParameters);
            proxyClient.connect();
            // the connection may have reverted to the proxy
            final WaveletConnectionParameters reconnectedParameters = proxyClient.getConnectionParameters();
            // When the connection fell back to the proxy, those settings are registered with the
            // session for later connections.
            if ( reconnectedParameters.revertedToProxy())
            {
                // The destination host after the fallback is registered, so later connections to
                // it reuse the proxy settings.
                session.registerWavelet(
                        reconnectedParameters.getDestinationHost(),
                        reconnectedParameters.useSsl(),
                        reconnectedParameters.useProxy());
            }
            waveletClient = new WaveletDicomClient( proxyClient, seriesLocation.getSeriesUid(), transferSyntax);
            waveletClient.setDebug( DebugLog.getDebug());
            // This blocks until the association ends and the objects have been read.
            waveletClient.serviceAssociation();
            final List dicomObjectList = waveletClient.getDicomObjectList();
            if ( dicomObjectList == null)
            {
                // A null list means reading failed; an empty list is returned as is.
                throw new SolneRixException( "Failed to read DICOM objects");
            }
            DebugLog.trace( "WaveletSeriesHeaderLoader.loadDicomObjects: Received " + dicomObjectList.size() + " DICOM objects.");
            final DisconnectMessage disconnectMessage = waveletClient.getDisconnectMessage();
            // A missing disconnect message counts as success.
            if ( disconnectMessage != null)
            {
                // A non-zero disconnect status is an error even though the objects were received.
                if ( disconnectMessage.getStatus() != 0)
                {
                    throw new SolneRixException( disconnectMessage.getDescription());
                }
            }
            return dicomObjectList;
        }
        finally
        {
            // The proxy is closed before the client that uses it, and each only if it was created.
            if ( proxyClient != null)
            {
                proxyClient.close();
            }
            if ( waveletClient != null)
            {
                // This runs even when the proxy close above returned normally. An exception from
                // that close would skip it.
                waveletClient.close();
            }
        }
    }

}
