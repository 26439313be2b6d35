package MelvaVo;

/**
 * A series to load from an image streaming server: the series instance UID and the server's host
 * and port, as given on the command line (host:port:uid).
 */
public final class ServerRequest
{
    public final String seriesUid;
    public final String host;
    public final int port;

    /**
     * No value is checked; the port is stored as given.
     */
    public ServerRequest(String seriesUid, String host, int port)
    {
        this.seriesUid = seriesUid;
        this.host = host;
        this.port = port;
    }

    public final String getSeriesUid()
    {
        return seriesUid;
    }

    public final String getHost()
    {
        return host;
    }

    public final int getPort()
    {
        return port;
    }

    public final String toString()
    {
        // The output order (host, port, uid) differs from the constructor's argument order (uid,
        // host, port).
        return host + ":" + port + ":" + seriesUid;
    }
}
