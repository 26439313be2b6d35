/*
 * Holds the settings for one wavelet connection: client id, SSL flag, proxy host and port, whether
 * to go through the proxy, username, session id, destination host and port, and a timeout.
 * WaveletClientManager passes these to ProxyClient to connect and logs them through toString().
 * After connecting, it copies the proxy choice that actually worked back in through setUseProxy().
 * The instance is changed in place, so every holder of the same object sees the update.
 */
package CaltaLor;

public class WaveletConnectionParameters {

	/**
	 * Default for mTimeout, set by the main constructor and kept unless setTimeout() is called.
	 */
	private static final int WAVELET_CONNECTION_TIMEOUT = 10000;
	
	private boolean mUseSsl;
	private String mProxyHost;
	private int mProxyPort;
	private String mUsername;
	private String mSessionId;
    private String mClientId;
    private int mTimeout;
	
	private String mDestinationHost;
	private int mDestinationPort;
	private boolean mUseProxy;
	
	/**
	 * True only when the most recent setUseProxy() call turned proxy use on while it had been off;
	 * setProxy() leaves it unchanged.
	 */
	private boolean mRevertedToProxy = false;

    public WaveletConnectionParameters() {
        // Delegates with a null client id, empty proxy host, port 0, no SSL, no proxy and empty
        // credentials.
        this(null, false, "", 0, false, "", "");
    }
	
    public WaveletConnectionParameters(String clientId, boolean useSsl, String proxyHost, int proxyPort, boolean useProxy, String username, String sessionId) {
    	mClientId = clientId;
        mUseSsl = useSsl;
        mProxyHost = proxyHost;
        mProxyPort = proxyPort;
        mUseProxy = useProxy;
        mUsername = username;
        mSessionId = sessionId;
        // The destination is not a constructor argument; it starts as an empty host and port 0
        // until its setters are called.
        mDestinationHost = "";
        mDestinationPort = 0;
        mTimeout = WAVELET_CONNECTION_TIMEOUT;
    }

	/**
	 * Copies every setting except mRevertedToProxy, so the copy starts with that flag false.
	 */
	public WaveletConnectionParameters(WaveletConnectionParameters parameters) {
		mClientId = parameters.mClientId;
		mUseSsl = parameters.mUseSsl;
		mProxyHost = parameters.mProxyHost;
		mProxyPort = parameters.mProxyPort;
		mUseProxy = parameters.mUseProxy;
		mUsername = parameters.mUsername;
		mSessionId = parameters.mSessionId;
		mDestinationHost = parameters.mDestinationHost;
		mDestinationPort = parameters.mDestinationPort;
        mTimeout = parameters.mTimeout;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Example: proxy on via gw:8080, destination h:104, no SSL gives "proxy via gw:8080 to
		// h:104 (unencrypted)"; with proxy off it reads "direct to h:104 (unencrypted)".
		StringBuffer result = new StringBuffer();
		if (mUseProxy) {
			result.append("proxy via " + mProxyHost + ":" + mProxyPort);
		} else {
			result.append("direct");
		}
		result.append(" to " + mDestinationHost + ":" + mDestinationPort);
		result.append(mUseSsl ? " (encrypted)" : " (unencrypted)");
		return result.toString();
	}
	
	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		mUsername = username;
	}
	/**
	 * @param sessionId The sessionId to set.
	 */
	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}
	/**
	 * @param useProxy The useProxy to set.
	 */
	public void setUseProxy(boolean useProxy) {
		// Compares against the old value before overwriting it: false then true sets the flag,
		// while true then true, or any change to false, clears it.
		mRevertedToProxy = useProxy && !mUseProxy;
		mUseProxy = useProxy;
	}
    /**
     * @param useSsl The mUseSsl to set.
     */
    public void setUseSsl(boolean useSsl) {
        mUseSsl = useSsl;
    }
    
	/**
	 * Sets mUseProxy directly, so unlike setUseProxy() it does not change mRevertedToProxy.
	 */
	public void setProxy(String proxyHost, int proxyPort, boolean useProxy) {
		mProxyHost = proxyHost;
		mProxyPort = proxyPort;		
		mUseProxy = useProxy;
	}
    
	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return mUsername;
	}
	/**
	 * @return Returns the sessionId.
	 */
	public String getSessionId() {
		return mSessionId;
	}
	/**
	 * @return Returns the useSSL.
	 */
	public boolean useSsl() {
		return mUseSsl;
	}
	/**
	 * @return Returns the useProxy.
	 */
	public boolean useProxy() {
		return mUseProxy;
	}
	/**
	 * @return Returns whether useProxy got switched on implicitly.
	 */
	public boolean revertedToProxy() {
		return mRevertedToProxy;
	}
	/**
	 * @return Returns the proxyHost.
	 */
	public String getProxyHost() {
		return mProxyHost;
	}

	public int getProxyPort() {
		return mProxyPort;
	}
	
	/**
	 * @return Returns the destinationHost.
	 */
	public String getDestinationHost() {
		return mDestinationHost;
	}
	/**
	 * @param destinationHost The destinationHost to set.
	 */
	public void setDestinationHost(String destinationHost) {
		mDestinationHost = destinationHost;
	}
	/**
	 * @return Returns the destinationPort.
	 */
	public int getDestinationPort() {
		return mDestinationPort;
	}
	/**
	 * @param destinationPort The destinationPort to set.
	 */
	public void setDestinationPort(int destinationPort) {
		mDestinationPort = destinationPort;
	}
    
    public String getClientId() {
        return mClientId;
    }
    
    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
