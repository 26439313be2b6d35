package MelvaVo;

import SolneRix.SolneRixConnectException;
import SolneRix.SolneRixTimeoutException;

import LandeNor.DebugManager;

import CaltaLor.WaveletConnectionParameters;
import CaltaLor.WaveletPingTool;

/**
 * A ConnectionVerifier that uses the Wavelet Ping tool to try to contact 
 * a given host and port.
 * @see WaveletPingTool
 */
public final class WaveletPingVerifier implements ConnectionVerifier {

	private final WaveletPingTool pingTool;


	/**
	 * Constructor
	 * 
	 * @param timeout - The timeout passed to the Wavelet ping tool.
	 */
	public WaveletPingVerifier (final int timeout) {
		pingTool = new WaveletPingTool(timeout, DebugManager.getDefault());
	}


	/**
	 * Sends a Wavelet Ping request to the specified host on the specified port using the specified ssl setting.
	 *
	 * @see ConnectionVerifier#verify(java.lang.String, int, boolean)
	 */
	public boolean verify(final String hostname, final int hostPort, final boolean doSSL) {
		// The connection parameters are fixed; only host, port and SSL vary.
		final WaveletConnectionParameters wavelet = new WaveletConnectionParameters("WaveletPingConnectionVerifier", doSSL, "", 0, false, "WaveletPingConnectionVerifier", "bogus");
		wavelet.setDestinationHost(hostname);
		wavelet.setDestinationPort(hostPort);

		boolean connected = false; 

		// Returns true only if ping returns normally. Any exception gives false and a trace log
		// line; connect errors log only the exception text.
		try {
			pingTool.ping(wavelet);
			connected = true;
			DebugManager.getDefault().printTrace(new StringBuffer().append("Wavelet ping direct to host ").append(hostname).append(", port ").append(hostPort).append(" succeeded.").toString());
		} catch (SolneRixTimeoutException e) {
			DebugManager.getDefault().printTrace(new StringBuffer().append("Wavelet ping direct to host ").append(hostname).append(", port ").append(hostPort).append(" failed with exception: ").append(e.toString()).toString());
		} catch (SolneRixConnectException e) {
			DebugManager.getDefault().printTrace(e.toString());
		} catch (Exception e) {
			DebugManager.getDefault().printTrace(new StringBuffer().append("Wavelet ping direct to host ").append(hostname).append(", port ").append(hostPort).append(" failed with exception: ").append(e.toString()).toString());
		}

		return connected;		
	}
}
