/*
 * Maps numeric message codes to message objects: createMessage switches on the code and calls one
 * of the abstract creation methods, which a concrete subclass implements to supply the actual
 * instances. Codes without a case of their own fall back by range, so any code from 1000 to 1999
 * yields an unknown generic message and any code from 2000 to 2999 an unknown generic image
 * message. Every other unmatched code is rejected with a SolneRixException. The message classes
 * here return these same package-private constants from getCode, so codes read and codes written
 * come from one table.
 */
package SolneRix;

/**
 * Creates messages identified by their message codes.
 */

public abstract class MessageFactory {
  // connection messages
  final static int CONNECT_REQUEST_MESSAGE_CODE          = 0x7117;
  /**
   * The connection and proxy codes all lie above 2999, so none of them can fall into the generic
   * ranges checked in createMessage.
   */
  final static int CONNECT_REPLY_MESSAGE_CODE            = 0x7118;
  final static int PROXY_REQUEST_MESSAGE_CODE            = 0x7119;
  final static int PROXY_REPLY_MESSAGE_CODE              = 0x711a;

  /**
   * Each of the codes 1 to 17 has its own case in createMessage; the values must stay distinct,
   * because a duplicate case label will not compile.
   */
  final static int SERIES_REQUEST_MESSAGE_CODE           = 1;
  final static int SERIES_REPLY_MESSAGE_CODE             = 2;
  final static int SERIES_HEADER_MESSAGE_CODE            = 3;
  final static int KDU_HEADER_MESSAGE_CODE               = 4;
  final static int KDU_HEADER_COMPLETE_MESSAGE_CODE      = 5;
  final static int KDU_INCREMENT_MESSAGE_CODE            = 6;
  final static int ROI_COMPLETE_MESSAGE_CODE             = 7;
  final static int ROI_REQUEST_MESSAGE_CODE              = 8;
  final static int IMAGE_COMPLETE_MESSAGE_CODE           = 9;
  final static int DISCONNECT_MESSAGE_CODE               = 10;
  final static int ACTIVE_IMAGE_REQUEST_MESSAGE_CODE     = 11;
  final static int PAUSE_REQUEST_MESSAGE_CODE            = 12;
  final static int PAUSE_REPLY_MESSAGE_CODE              = 13;
  final static int RESUME_REQUEST_MESSAGE_CODE           = 14;
  final static int NO_DATA_TO_SEND_MESSAGE_CODE          = 15;
  final static int DICOM_REQUEST_MESSAGE_CODE            = 16;
  final static int DICOM_REPLY_MESSAGE_CODE              = 17;

  // generic messages
  final static int SERIES_SETTINGS_MESSAGE_CODE          = 1000 + 1;
  /**
   * A code in this range with no case of its own becomes an UnknownGenericMessage;
   * SERIES_SETTINGS_MESSAGE_CODE (1001) lies inside it but is matched first by the switch.
   */
  final static int GENERIC_MESSAGE_CODE_MINIMUM          = 1000;
  final static int GENERIC_MESSAGE_CODE_MAXIMUM          = 1999;

  // generic image messages
  final static int IMAGE_INFO_MESSAGE_CODE               = 2000 + 1;
  /**
   * A code in this range with no case of its own becomes an UnknownGenericImageMessage;
   * IMAGE_INFO_MESSAGE_CODE (2001) is matched first by the switch.
   */
  final static int GENERIC_IMAGE_MESSAGE_CODE_MINIMUM    = 2000;
  final static int GENERIC_IMAGE_MESSAGE_CODE_MAXIMUM    = 2999;


  // abstract creation methods

  protected abstract ConnectRequestMessage createConnectRequestMessage();

  protected abstract ConnectReplyMessage createConnectReplyMessage();

  protected abstract SeriesRequestMessage createSeriesRequestMessage();

  protected abstract SeriesReplyMessage createSeriesReplyMessage();

  protected abstract SeriesHeaderMessage createSeriesHeaderMessage();

  /**
   * Only the KDU header, KDU increment, ROI complete and ROI request creators receive the raw
   * buffer; createMessage hands it over without reading or checking it.
   */
  protected abstract KduHeaderMessage createKduHeaderMessage(byte[] buffer);

  protected abstract KduHeaderCompleteMessage createKduHeaderCompleteMessage();

  protected abstract KduIncrementMessage createKduIncrementMessage(byte[] buffer);

  protected abstract RoiCompleteMessage createRoiCompleteMessage(byte[] buffer);

  protected abstract RoiRequestMessage createRoiRequestMessage(byte[] buffer);

  protected abstract ImageCompleteMessage createImageCompleteMessage();

  protected abstract DisconnectMessage createDisconnectMessage();

  protected abstract ActiveImageRequestMessage createActiveImageRequestMessage();

  protected abstract PauseRequestMessage createPauseRequestMessage();

  protected abstract PauseReplyMessage createPauseReplyMessage();

  protected abstract ResumeRequestMessage createResumeRequestMessage();

  protected abstract NoDataToSendMessage createNoDataToSendMessage();

  protected abstract DicomRequestMessage createDicomRequestMessage();

  protected abstract DicomReplyMessage createDicomReplyMessage();

  protected abstract SeriesSettingsMessage createSeriesSettingsMessage();

  protected abstract ImageInfoMessage createImageInfoMessage();

  /**
   * The two unknown-message creators receive the code that matched a range and are reached only
   * through the range fallback.
   */
  protected abstract UnknownGenericMessage createUnknownGenericMessage(int code);

  protected abstract UnknownGenericImageMessage createUnknownGenericImageMessage(int code);



  /**
   * Create a message as identified by an input message code.
   */
  public Message createMessage(int code, byte[] buffer)
    throws SolneRixException {

    // Stays null when no case matches, which selects the range checks after the switch.
    Message message = null;

    // create the type of message determined by the code
    switch (code) {
    case SERIES_REQUEST_MESSAGE_CODE:
      message = createSeriesRequestMessage();
      break;
    case SERIES_REPLY_MESSAGE_CODE:
      message = createSeriesReplyMessage();
      break;
    case SERIES_HEADER_MESSAGE_CODE:
      message = createSeriesHeaderMessage();
      break;
    case KDU_HEADER_MESSAGE_CODE:
      message = createKduHeaderMessage(buffer);
      break;
    case KDU_HEADER_COMPLETE_MESSAGE_CODE:
      message = createKduHeaderCompleteMessage();
      break;
    case KDU_INCREMENT_MESSAGE_CODE:
      message = createKduIncrementMessage(buffer);
      break;
    case ROI_COMPLETE_MESSAGE_CODE:
      message = createRoiCompleteMessage(buffer);
      break;
    case ROI_REQUEST_MESSAGE_CODE:
      message = createRoiRequestMessage(buffer);
      break;
    case IMAGE_COMPLETE_MESSAGE_CODE:
      message = createImageCompleteMessage();
      break;
    case DISCONNECT_MESSAGE_CODE:
      message = createDisconnectMessage();
      break;
    case CONNECT_REQUEST_MESSAGE_CODE:
      message = createConnectRequestMessage();
      break;
    case CONNECT_REPLY_MESSAGE_CODE:
      message = createConnectReplyMessage();
      break;
    case ACTIVE_IMAGE_REQUEST_MESSAGE_CODE:
      message = createActiveImageRequestMessage();
      break;
    case PAUSE_REQUEST_MESSAGE_CODE:
      message = createPauseRequestMessage();
      break;
    case PAUSE_REPLY_MESSAGE_CODE:
      message = createPauseReplyMessage();
      break;
    case RESUME_REQUEST_MESSAGE_CODE:
      message = createResumeRequestMessage();
      break;
    case NO_DATA_TO_SEND_MESSAGE_CODE:
      message = createNoDataToSendMessage();
      break;
    case DICOM_REQUEST_MESSAGE_CODE:
      message = createDicomRequestMessage();
      break;
    case DICOM_REPLY_MESSAGE_CODE:
      message = createDicomReplyMessage();
      break;
    case SERIES_SETTINGS_MESSAGE_CODE:
      message = createSeriesSettingsMessage();
      break;
    case IMAGE_INFO_MESSAGE_CODE:
      message = createImageInfoMessage();
      break;
    default:
      break;
    }

    // A creator that returns null for a known code also reaches the range checks; for codes 1 to
    // 17 and the connection codes that ends in the exception.
    if (null != message) {
      return message;
    }
    else if (code >= GENERIC_MESSAGE_CODE_MINIMUM &&
             code <= GENERIC_MESSAGE_CODE_MAXIMUM) {
      // Example: 1005 has no case and lies in 1000..1999, so it becomes an unknown generic message
      // for 1005; 1001 never gets here because the switch already produced a
      // SeriesSettingsMessage.
      return createUnknownGenericMessage(code);
    }
    else if (code >= GENERIC_IMAGE_MESSAGE_CODE_MINIMUM &&
             code <= GENERIC_IMAGE_MESSAGE_CODE_MAXIMUM) {
      // Example: 2500 gives an unknown generic image message, while 2001 was already handled as an
      // ImageInfoMessage.
      return createUnknownGenericImageMessage(code);
    }
    else {
      // Reached for 0, negative codes, 18 to 999, 3000 and above, and codes with no case here,
      // such as the two proxy codes.
      throw new SolneRixException("Unknown message code: [" + code + "]");
    }
    
  } // end method createMessage

} // end class MessageFactory
