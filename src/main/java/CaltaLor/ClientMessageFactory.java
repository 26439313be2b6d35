package CaltaLor;

import SolneRix.ActiveImageRequestMessage;
import SolneRix.ConnectReplyMessage;
import SolneRix.ConnectRequestMessage;
import SolneRix.DicomReplyMessage;
import SolneRix.DicomRequestMessage;
import SolneRix.DisconnectMessage;
import SolneRix.ImageCompleteMessage;
import SolneRix.ImageInfoMessage;
import SolneRix.KduHeaderCompleteMessage;
import SolneRix.KduHeaderMessage;
import SolneRix.KduIncrementMessage;
import SolneRix.MessageFactory;
import SolneRix.NoDataToSendMessage;
import SolneRix.PauseReplyMessage;
import SolneRix.PauseRequestMessage;
import SolneRix.ResumeRequestMessage;
import SolneRix.RoiCompleteMessage;
import SolneRix.RoiRequestMessage;
import SolneRix.SeriesHeaderMessage;
import SolneRix.SeriesReplyMessage;
import SolneRix.SeriesRequestMessage;
import SolneRix.SeriesSettingsMessage;
import SolneRix.UnknownGenericImageMessage;
import SolneRix.UnknownGenericMessage;

/**
 * This class creates all the client side messages.
 *
 */
public class ClientMessageFactory extends MessageFactory
{
  /**
   * Creates the corresponding client message.
   * @return Returns the ClientConnectReplyMessage.
   */
  protected ConnectReplyMessage createConnectReplyMessage()
  {
    // Each incoming message type the client must act on maps here to a Client subclass whose
    // process updates the WaveletClient or WaveletDicomClient.
    return new ClientConnectReplyMessage();
  }
  
  /**
   * Creates the corresponding client message.
   * @return Returns the ClientSeriesReplyMessage.
   */
  protected SeriesReplyMessage createSeriesReplyMessage()
  {
    // Its process creates the data caches from the tile count.
    return new ClientSeriesReplyMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientDisconnectMessage.
   */
  protected DisconnectMessage createDisconnectMessage()
  {
    // Its process only logs status and description.
    return new ClientDisconnectMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientImageCompleteMessage.
   */
  protected ImageCompleteMessage createImageCompleteMessage()
  {
    // Its process marks the image complete and triggers a redraw.
    return new ClientImageCompleteMessage();
  }

  /**
   * Creates the corresponding client message.
   * @param originalBuffer The buffer where the J2C header is stored in.
   * @return Returns the ClientKduHeaderMessage.
   */
  protected KduHeaderMessage createKduHeaderMessage(byte[] originalBuffer)
  {
    // The buffer given here is the one the message later reads header bytes from.
    return new ClientKduHeaderMessage(originalBuffer);
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientKduHeaderCompleteMessage.
   */
  protected KduHeaderCompleteMessage createKduHeaderCompleteMessage()
  {
    // Its process closes the header phase of the data cache.
    return new ClientKduHeaderCompleteMessage();
  }

  /**
   * Creates the corresponding client message.
   * @param originalBuffer The buffer where the J2C payload is stored in.
   * @return Returns the ClientKduIncrementMessage.
   */
  protected KduIncrementMessage createKduIncrementMessage(byte[] originalBuffer)
  {
    // The buffer given here is the one the message later reads payload bytes from.
    return new ClientKduIncrementMessage(originalBuffer);
  }

  /**
   * Creates the corresponding client message.
   * @param originalBuffer The buffer where the region Of Interest is stored in.
   * @return Returns the ClientRoiCompleteMessage.
   */
  protected RoiCompleteMessage createRoiCompleteMessage(byte[] originalBuffer)
  {
    // The region of interest is parsed from this buffer when the message is processed.
    return new ClientRoiCompleteMessage(originalBuffer);
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientSeriesHeaderMessage.
   */
  protected SeriesHeaderMessage createSeriesHeaderMessage()
  {
    // Its process stores the series header and prepares the transfer.
    return new ClientSeriesHeaderMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientImageInfoMessage.
   */
  protected ImageInfoMessage createImageInfoMessage()
  {
    // Its process sets the J2C file size in the data cache.
    return new ClientImageInfoMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientDicomReplyMessage.
   */
  protected DicomReplyMessage createDicomReplyMessage()
  {
    // Its process stores DICOM objects and schedules the disconnect.
    return new ClientDicomReplyMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ClientNoDataToSendMessage.
   */
  protected NoDataToSendMessage createNoDataToSendMessage()
  {
    // Its input hook tells the WaveletClient that all requested data arrived.
    return new ClientNoDataToSendMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ConnectRequestMessage.
   */
  protected ConnectRequestMessage createConnectRequestMessage()
  {
    // From here on the types are the protocol's own classes; the client sends them and gives them
    // no client-side handling.
    return new ConnectRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the SeriesRequestMessage.
   */
  protected SeriesRequestMessage createSeriesRequestMessage()
  {
    return new SeriesRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @param originalBuffer The buffer where the region Of Interest is stored in.
   * @return Returns the RoiRequestMessage.
   */
  protected RoiRequestMessage createRoiRequestMessage(byte[] originalBuffer)
  {
    // Plain protocol class; the buffer is passed through unchanged.
    return new RoiRequestMessage(originalBuffer);
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ActiveImageRequestMessage.
   */
  protected ActiveImageRequestMessage createActiveImageRequestMessage()
  {
    return new ActiveImageRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the PauseRequestMessage.
   */
  protected PauseRequestMessage createPauseRequestMessage()
  {
    return new PauseRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the PauseReplyMessage.
   */
  protected PauseReplyMessage createPauseReplyMessage()
  {
    return new PauseReplyMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the ResumeRequestMessage.
   */
  protected ResumeRequestMessage createResumeRequestMessage()
  {
    return new ResumeRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the DicomRequestMessage.
   */
  protected DicomRequestMessage createDicomRequestMessage()
  {
    return new DicomRequestMessage();
  }

  /**
   * Creates the corresponding client message.
   * @return Returns the UnknownGenericMessage.
   */
  protected UnknownGenericMessage createUnknownGenericMessage(int messageType)
  {
    // Unknown message types keep their numeric type so the protocol layer can still handle them.
    return new UnknownGenericMessage(messageType);
  }

  /**
   * Creates the corresponding message.
   * @return Returns the UnknownGenericImageMessage.
   */
  protected UnknownGenericImageMessage createUnknownGenericImageMessage(int messageType)
  {
    // Image-related unknown types also keep their numeric type.
    return new UnknownGenericImageMessage(messageType);
  }

  /**
   * Creates the corresponding message.
   * @return Returns the SeriesSettingsMessage.
   */
  protected SeriesSettingsMessage createSeriesSettingsMessage()
  {
    return new SeriesSettingsMessage();
  }
}
