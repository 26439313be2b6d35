package XmlSchema.Util;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;

/**
 * Class for handling validation events. This class allows you
 * to be lenient with certain schema, for example a document
 * with a message that isn't in its schema 
 *
 */
public class LenientValidationHandler implements ValidationEventHandler
{
  static String mId = "$Id: LenientValidationHandler.java,v 1.2 2004/07/28 14:33:07 jdoe Exp $";

  //
  // Constructors and fields
  //
  private ValidationEventHandler mDefaultHandler;
  /**
   * Holds only events the wrapped handler refused, not the ignored unexpected-element events.
   */
  private Collection mValidationEvents;

  /**
   * Private; instances come only from makeUnmarshallerLenient.
   */
  private LenientValidationHandler(ValidationEventHandler defaultHandler)
  {
    mDefaultHandler  = defaultHandler;
    mValidationEvents = new ArrayList();
  }

  /**
   * Callback that indicates a warning, error or fatal error 
   * has been encountered while unmarshalling an XML document.
   * This implementation handles errors inspecting the validation event
   * and decides whether to continue unmarshalling or not.
   * This method should not throw any RuntimeExceptions.
   *
   * @param jaxbEvent the jaxb validation event that occurred while unmarshalling
   * @return whether or not the unmarshalling should continue 
   * @see javax.xml.bind.util.ValidationEventCollector
   */
  public boolean handleEvent(javax.xml.bind.ValidationEvent jaxbEvent) 
  {
    ValidationEvent event = new ValidationEvent(jaxbEvent);

    // Unexpected-element events are accepted without reaching the wrapped handler and are not
    // recorded.
    if (event.isUnexpectedElementEvent())
    {
      return true;
    }

    // Every other event is decided by the handler that was installed before wrapping.
    boolean result = mDefaultHandler.handleEvent(jaxbEvent);
    if (!result)
    {
      mValidationEvents.add(event);
    }
    return result;
  }

  /**
   * Returns true if this validation event collector 
   * recorded any unhandled events.
   * @return whether there are any unhandled events
   */
  public boolean hasEvents() {
    return !mValidationEvents.isEmpty();
  }

  /**
   * Clears all recorded validation events.
   */
  public void reset() {
    mValidationEvents.clear();
  }

  /**
   * Returns list of jaxb validation events that the collector did not handle.
   * @return a list containing all ValidationEvents since the last reset call or construction
   * that the class's event handler did not handle
   */
  public ValidationEvent[] getEvents() {
    ValidationEvent[] ret = new ValidationEvent[ mValidationEvents.size() ];
    return (ValidationEvent[]) mValidationEvents.toArray(ret);
  }

  /**
   * Turns an unmarshaller lenient toward any XML object that doesn't belong in the tree
   * @param unmarshaller the unmarshaller whose event handler we will wrap in a lenient handler
   * @throws JAXBException if getting the event hander from the unmarshaller fails
   */
  public static void makeUnmarshallerLenient(Unmarshaller unmarshaller) throws JAXBException
  {
    // If the unmarshaller has no handler this may be null, and handleEvent would then throw for
    // any event that is not an unexpected element.
    ValidationEventHandler currentHandler = unmarshaller.getEventHandler();
    ValidationEventHandler lenientHandler = new LenientValidationHandler(currentHandler);

    unmarshaller.setEventHandler(lenientHandler);
  }
}
