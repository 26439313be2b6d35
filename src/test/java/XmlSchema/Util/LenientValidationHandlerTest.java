package XmlSchema.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import org.junit.Test;

public class LenientValidationHandlerTest {

    /**
     * A value that is not a number is no unexpected element: the wrapped handler refuses it, the
     * lenient handler keeps the event and the unmarshalling fails.
     */
    @Test
    public void invalidValueInLayoutProtocolIsReported() throws Exception {
        Unmarshaller unmarshaller = JAXBContext.newInstance("QuameNia").createUnmarshaller();
        LenientValidationHandler.makeUnmarshallerLenient(unmarshaller);
        try {
            // <Unknown/> comes before the bad value but leaves no event. The single event recorded
            // is the text "one" in SchemaVersion.
            unmarshaller.unmarshal(new StringReader("<LayoutProtocol><Unknown/><SchemaVersion>one</SchemaVersion></LayoutProtocol>"));
            fail("invalid document accepted");
        } catch (UnmarshalException expected) {
        }
        LenientValidationHandler handler = (LenientValidationHandler) unmarshaller.getEventHandler();
        assertTrue(handler.hasEvents());
        assertEquals(1, handler.getEvents().length);
        assertEquals("Unexpected text \"one\"", handler.getEvents()[0].getMessage());
        assertEquals(1, handler.getEvents()[0].getLocator().getLineNumber());
    }
}
