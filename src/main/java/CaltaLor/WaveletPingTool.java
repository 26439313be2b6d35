/*
 * Checks that a wavelet server is reachable and answering. It connects through a ProxyClient with
 * a read timeout, asks a WaveletDicomClient to open a made-up series, and services the association
 * until it ends. It then inspects the disconnect message. Only a status of 1 with the exact
 * description "Unable to open series: " plus that UID counts as success. Anything else throws
 * WaveletPingException, and connection or protocol failures surface as SolneRixException.
 */
package CaltaLor;

import SolneRix.DisconnectMessage;
import SolneRix.SolneRixException;

import LandeNor.Debug;

public class WaveletPingTool {
    
    private final int mTimeout;
    private final Debug mDebug;
    
	public WaveletPingTool(int timeout, Debug debug) {
        
    	mTimeout = timeout;
    	mDebug = debug;
	}
    
    public void ping(WaveletConnectionParameters connectionParameters) throws WaveletPingTool.WaveletPingException, SolneRixException {

    	// Trace.
    	mDebug.printTrace("WaveletPingTool.ping(): pinging " + connectionParameters);

        // Make the proxy connection.
        ProxyClient proxyClient = new ProxyClient(connectionParameters);
        // The timeout must be set before connect() so that a server that never replies cannot
        // block the ping indefinitely.
        proxyClient.setReadTimeout(mTimeout);
        proxyClient.connect();
        
        // Set the bogus series UID.
        String seriesUid = "bogus.series.uid";
        
        // Make the reference to the W-Client.
        WaveletDicomClient client = new WaveletDicomClient(proxyClient, seriesUid, "bogus.sop.instance.uid");
        // Marks the client as a test client before the association is serviced.
        client.setTestClient(true);  
        client.setDebug(mDebug);
        
        // Service the association.
        client.serviceAssociation();
        
        // Get the messages we received.
        DisconnectMessage message = client.getDisconnectMessage();
        // A missing disconnect message means the server closed the association without giving a
        // reason.
        if (message == null) {
            throw new WaveletPingException("WaveletServer returned a null message for " + seriesUid);
        }
        int status = message.getStatus();
        // The expected answer is a refusal: the series cannot exist, so status 1 shows the server
        // handled the request.
        if (status != 1) {
            throw new WaveletPingException("WaveletServer returned a message status of " + status +
                                           " but we expected a status of " + 1 + " for seriesUid " + seriesUid);
        }
        String descriptionString = message.getDescription();
        String expectedDescription = "Unable to open series: " + seriesUid;
        
        // The description must match exactly, including the series UID, so a different refusal
        // reason also fails the ping.
        if (!descriptionString.equals(expectedDescription)) {
            throw new WaveletPingException("WaveletServer returned a message descrption of \"" + descriptionString + "\"" + 
                                           " but we expected the message: \"" + expectedDescription + "\"");
        }
    }
    
    /**
     * Signals that the server answered but not with the expected refusal, as distinct from the
     * SolneRixException thrown when the connection or protocol fails.
     */
    public static class WaveletPingException extends Exception {

    	WaveletPingException(String message) {
    		super(message);
        }
    }
}
