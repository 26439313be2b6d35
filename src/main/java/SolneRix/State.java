package SolneRix;

/**
 * State of the State machine.
 */
public abstract class State {
  /**
   * Next state: ESTABLISHING_CONNECTION.
   */
  static final public State UNCONNECTED = new State("UNCONNECTED") {
    // The state instances refer to each other only inside getNextState, which runs after class
    // initialisation. So the forward references to later constants resolve.
    State getNextState(Message message) {
      return ESTABLISHING_CONNECTION;
    }
  };

  /**
   * Next state: ESTABLISHING_REQUEST.
   */
  static final public State ESTABLISHING_CONNECTION = new State("ESTABLISHING_CONNECTION") {
    State getNextState(Message message) {
      return ESTABLISHING_REQUEST;
    }
  };
     
  /**
   * Stays on DICOM request/reply and disconnect messages, otherwise
   * next state: SERIES_HEADER_TRANSFER.
   */
  static final public State ESTABLISHING_REQUEST = new State("ESTABLISHING_REQUEST") {
    State getNextState(Message message) {
      // DICOM request/reply and disconnect messages keep the machine here. Any other message moves
      // it on to SERIES_HEADER_TRANSFER.
      if (message instanceof DicomRequestMessage || message instanceof DicomReplyMessage)
        return ESTABLISHING_REQUEST;
      else if (message instanceof DisconnectMessage)
        return ESTABLISHING_REQUEST;
      
      return SERIES_HEADER_TRANSFER;
    }
  };
       
  /**
   * Next state: DATA_EXCHANGE.
   */
  static final public State SERIES_HEADER_TRANSFER = new State("SERIES_HEADER_TRANSFER") {
    State getNextState(Message message) {
      return DATA_EXCHANGE;
    }
  };

  /**
   * DATA_EXCHANGE+
   */
  static final public State DATA_EXCHANGE = new State("DATA_EXCHANGE") {
    State getNextState(Message message) {
      // DATA_EXCHANGE never leaves itself, whatever the message.
      return DATA_EXCHANGE;
    }
  };

  /**
   * The private state string.
   */
  private String mState;
  
  /**
   * Never called.
   */
  private State() {
  }
  
  /**
   * From a given state, an intermediate state given the incoming message.
   * @param message Current message.
   * @return Intermediate state.
   */
  abstract State getNextState(Message message);
  
  /**
   * Create a new state.
   * @param state Textual description.
   */
  private State(String state) {
    // The constructors are private, so these five constants are the only states and may be
    // compared by identity.
    mState = state;
  }
  
  /**
   * Textual description of state.
   * @return Textual description.
   */
  public String toString() {
    return mState;
  }
}
