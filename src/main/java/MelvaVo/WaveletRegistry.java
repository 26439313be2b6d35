package MelvaVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows, for each image streaming (wavelet) server, whether the viewer reaches it directly or
 * through the proxy: a server registered with the proxy forced always uses it; otherwise a direct
 * connection is verified once (a wavelet ping) and the proxy is used when that fails.
 */
public final class WaveletRegistry
{
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;
    private static WaveletRegistry instance;

    /**
     * Both maps use key() strings as keys and Boolean values. Registering with forceProxy false
     * stores FALSE, which forces nothing.
     */
    private final Map forcedProxy = new HashMap();
    private final Map reachable = new HashMap();
    /** Pings the streaming server, which answers a ping with its refusal of a bogus series. */
    private final ConnectionVerifier verifier = new WaveletPingVerifier(CONNECT_TIMEOUT_MILLIS);

    private WaveletRegistry()
    {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized WaveletRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new WaveletRegistry();
        }
        return instance;
    }

    /**
     * Makes the registry ready before the first series is streamed.
     */
    public static void initializeProxy()
    {
        getInstance();
        DebugLog.trace("Wavelet proxy registry initialized");
    }

    private static String key(String host, int port, boolean useSsl)
    {
        // SSL and plain connections to one host and port are separate entries: "pacs:104" and
        // "pacs:104:ssl".
        return host + ":" + port + (useSsl ? ":ssl" : "");
    }

    public final synchronized void register(String host, int port, boolean forceProxy, boolean useSsl)
    {
        forcedProxy.put(key(host, port, useSsl), Boolean.valueOf(forceProxy));
    }

    public final boolean requiresProxy(String host, int port, boolean useSsl)
    {
        String key = key(host, port, useSsl);
        Boolean direct;
        synchronized (this)
        {
            if (Boolean.TRUE.equals(forcedProxy.get(key)))
            {
                return true;
            }
            direct = (Boolean) reachable.get(key);
        }
        // The ping runs outside the lock so a slow server does not block other lookups. Two
        // threads may both ping one key, and the last result is kept.
        if (direct == null)
        {
            direct = Boolean.valueOf(canConnect(host, port, useSsl));
            synchronized (this)
            {
                // The result is cached for the life of the registry and never checked again.
                reachable.put(key, direct);
            }
        }
        return !direct.booleanValue();
    }

    private boolean canConnect(String host, int port, boolean useSsl)
    {
        if (verifier.verify(host, port, useSsl))
        {
            return true;
        }
        DebugLog.trace("No direct connection to " + host + ":" + port + ", using the proxy");
        return false;
    }
}
