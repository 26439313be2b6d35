package CaltaLor;

import SolneRix.Association;
import SolneRix.ConnectRequestMessage;
import SolneRix.Message;

import LandeNor.Debug;

/**
 * This class handles the base functionality for the communication and
 * uses a set of client message classes.
 * It is customized for a ProxyClient.
 *
 */
public abstract class AbstractWaveletClient extends Association
{
  /**
   * Series UID that this client views; it also forms the log prefix, so every log line of this
   * client starts with it.
   */
  private String mSeriesUid;

  private String mClientId;
  private String mClientAddress;
  private String mUsername;
  private String mSessionId;

  private PrefixLog mPrefixLog;

  /**
   * The Constructor.
   * @param client The client proxy.
   * @param seriesUid The series UID that is viewed with this client.
   */
  public AbstractWaveletClient(ProxyClient client, String seriesUid)
  {
    // The association reads and writes the proxy client's streams and builds incoming messages
    // through ClientMessageFactory, which creates the client-side handlers.
    super(client.getInputStream(), client.getOutputStream(),
          new ClientMessageFactory());

    // Login data is copied once from the proxy's connection parameters; later changes there do not
    // reach the connect request.
    mClientId = client.getConnectionParameters().getClientId();
    mClientAddress = client.getLocalAddress();
    mUsername = client.getConnectionParameters().getUsername();
    mSessionId = client.getConnectionParameters().getSessionId();

    mSeriesUid = seriesUid;

    // Default log goes to stdout at trace level until setDebug replaces it.
    mPrefixLog = new PrefixLog(new Debug("WaveletClient", "stdout", "TRACE"),
                               mSeriesUid + ": ");
  }

  /**
   * Sets the debugger.
   * @param debug The debugger.
   */
  public void setDebug(Debug debug)
  {
    // Wraps the given debugger so lines still carry the series UID prefix.
    mPrefixLog = new PrefixLog(debug, mSeriesUid + ": ");
  }

  /**
   * Sets the debugger.
   * @param debug The debugger.
   */
  public void setDebug(PrefixLog debug)
  {
    // Uses the given log as it is; no series UID prefix is added here.
    mPrefixLog = debug;
  }

  /**
   * Returns the series UID that is viewed with this client.
   * @return mSeriesUid The series UID.
   */
  public String getSeriesUid()
  {
    return mSeriesUid;
  }
  
  /**
   * Creates a ConnectRequestMessage with the specific client data.
   */
  protected Message createConnectRequestMessage()
  {
    // Sends the client data captured at construction time.
    return new ConnectRequestMessage(mClientId, mUsername, mSessionId,
                                     mClientAddress);
  }

  public void debug(String msg)
  {
    mPrefixLog.debug(msg);
  }

  public void trace(String msg)
  {
    mPrefixLog.trace(msg);
  }

  public void error(String msg, Throwable e)
  {
    mPrefixLog.error(msg, e);
  }
}
