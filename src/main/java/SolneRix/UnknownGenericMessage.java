package SolneRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Message with own protocol message code.
 */
public class UnknownGenericMessage
extends GenericMessage {
  private int mMessageCode;
  private List mList = new ArrayList();
  
  /**
   * Create message.
   * @param messageCode New message code.
   */
  public UnknownGenericMessage(int messageCode) {
    // The code comes from the caller, so this class can represent any message code that has no
    // class of its own.
    mMessageCode = messageCode;
  }
  
  /**
   * Add a string to the message.
   * @param str String.
   */
  protected final void addString(String str) {
    // Strings keep their insertion order. Only subclasses and this package can add them.
    mList.add(str);
  }
  
  /**
   * Get string at index.
   * @param index Index.
   * @return String.
   */
  public final String getString(int index) {
    // An index outside [0, getNumberOfStrings()) throws IndexOutOfBoundsException.
    return (String)mList.get(index);
  }
  
  /**
   * Get number of strings.
   * @return Number of strings.
   */
  public final int getNumberOfStrings() {
    return mList.size();
  }
  
  public int getCode() {
    return mMessageCode;
  }
}
