package XmlSchema.Util;

import javax.xml.bind.ValidationEventLocator;

/**
 * The validation event inspected by LenientValidationHandler during the
 * process of unmarshalling an XML document
 * 
 */
public class ValidationEvent implements javax.xml.bind.ValidationEvent
{
  //
  // Constants
  //
  static final String UNEXPECTED_ELEMENT = "Unexpected element";
  
  //
  // Constructor and data fields
  //
  private javax.xml.bind.ValidationEvent mJaxbValidationEvent;

  ValidationEvent(javax.xml.bind.ValidationEvent jaxbValidationEvent)
  {
    mJaxbValidationEvent = jaxbValidationEvent;
  }

  /**
   * Checks if event is an unexpected element event
   * @return whether or not the event is an Unexpected Element event
   */
  public boolean isUnexpectedElementEvent()
  {
    // Matches on message text, so a differently worded or localised message is not treated as
    // unexpected; a null message throws NullPointerException.
    return mJaxbValidationEvent.getMessage().startsWith(UNEXPECTED_ELEMENT);
  }

  /**
   * Returns the message or summary field
   * @return The summary field in String format
   */
  public String getMessage()
  {
    return mJaxbValidationEvent.getMessage();
  }

  /**
   * Returns the severity field
   * @return The severity field as an integer constant
   * @see javax.xml.bind.ValidationEvent#WARNING
   * @see javax.xml.bind.ValidationEvent#ERROR
   * @see javax.xml.bind.ValidationEvent#FATAL_ERROR
   */
  public int getSeverity()
  {
    return mJaxbValidationEvent.getSeverity();
  }

  /**
   * Get the exception linked to the event (if any)
   * @return The linked exception or null if no linked exception exists
   */
  public Throwable getLinkedException()
  {
    return mJaxbValidationEvent.getLinkedException();
  }

  /**
   * Get the locator field of the event that points to an xml node
   * @return the locator object that points to an xml node
   */
  public ValidationEventLocator getLocator()
  {
    return mJaxbValidationEvent.getLocator();
  }

  /**
   * Returns all of the class's data in a readable string format
   * @return the object's data as a string
   */
  public String toString()
  {
    // The locator is used without a null check, so an event with no locator throws
    // NullPointerException here.
    ValidationEventLocator loc = getLocator();

    String linkedException = "";
    if(getLinkedException() != null)
    {
      // The linked exception's message may itself be null and then prints as "null".
      linkedException = "Linked Exception: [" + getLinkedException().getMessage()+ "]. ";
    }
    // Example: a JAXB ERROR event reads "<event class>: [ERROR]: <message>. Location: line 3,
    // column 7, offset ... of <url>. Node ..., object .... ".
    return(
      mJaxbValidationEvent.getClass().getName() +
      ": [" +
      severityToString(mJaxbValidationEvent.getSeverity()) +
      "]: " +
      mJaxbValidationEvent.getMessage() +
      ". Location: line " +
      loc.getLineNumber() +
      ", column " +
      loc.getColumnNumber() +
      ", offset " +
      loc.getOffset() +
      " of " +
      loc.getURL() +
      ". Node " +
      loc.getNode() +
      ", object " +
      loc.getObject() +
      ". " +
      linkedException
    );
  }
  
  /**
   * Converts an int severity level to a more readable string
   * @param value severity level as defined in javax.xml.bind.ValidationEvent
   * @return the severity level as a String
   */
  private String severityToString(int value)
  {
  	switch(value)
  	{
  		case javax.xml.bind.ValidationEvent.WARNING:
  			return "WARNING";
  		case javax.xml.bind.ValidationEvent.ERROR:
  			return "ERROR";
  		case javax.xml.bind.ValidationEvent.FATAL_ERROR:
  			return "FATAL_ERROR";
  	}
  	// Unknown levels print as their number, for example 5 becomes "5".
  	return value + "";
  }
}
