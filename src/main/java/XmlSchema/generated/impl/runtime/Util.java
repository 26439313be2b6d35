package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

/**
 * Error reporting shared by the generated serialization code.
 */
public class Util {

    /**
     * A field that could not be printed: reported to the marshaller's event handler. A
     * SAXException comes from the marshaller itself (e.g. an abort) and goes on up.
     */
    public static void handlePrintConversionException(Object caller, Exception e, XMLSerializer serializer) throws SAXException {
        // Rethrown unchanged, so an abort from the marshaller is not reported again as a print
        // conversion event.
        if (e instanceof SAXException) {
            throw (SAXException) e;
        }
        String message = e.getMessage();
        // Some exceptions carry no message; toString at least gives the class name.
        if (message == null) {
            message = e.toString();
        }
        serializer.reportError(new PrintConversionEventImpl(ValidationEvent.ERROR, message,
                new ValidationEventLocatorImpl(caller), e));
    }
}
