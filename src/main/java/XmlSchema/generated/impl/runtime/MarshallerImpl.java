/*
 * Marshals generated content objects to a JAXP Result. It picks a SAX ContentHandler that fits the
 * kind of result, then has a SAXMarshaller write the object as a whole document into it. SAX and
 * parser-configuration failures are rethrown as MarshalException.
 */
package XmlSchema.generated.impl.runtime;

import com.sun.xml.bind.marshaller.SAX2DOMEx;

import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Marshaller of the generated packages. The served MarshallerImpl keeps the properties and makes
 * the (formatted) writers; the tree is written by {@link SAXMarshaller}.
 */
public class MarshallerImpl extends com.sun.xml.bind.marshaller.MarshallerImpl {

    public void marshal(Object obj, Result result) throws JAXBException {
        // Checked before any output is made, so a wrong object leaves the result untouched.
        if (!(obj instanceof XMLSerializable)) {
            throw new MarshalException("the object is not a generated content object: " + obj);
        }
        try {
            ContentHandler handler;
            if (result instanceof SAXResult) {
                handler = ((SAXResult) result).getHandler();
            } else if (result instanceof DOMResult) {
                DOMResult dr = (DOMResult) result;
                // The DOM is built under the caller's node if one was given, otherwise in a new
                // document. The builder's node is then stored back into the result, so the caller
                // reads the output through getNode.
                SAX2DOMEx dom = dr.getNode() == null ? new SAX2DOMEx() : new SAX2DOMEx(dr.getNode());
                dr.setNode(dom.getDOM());
                handler = dom;
            } else if (result instanceof StreamResult) {
                StreamResult sr = (StreamResult) result;
                // When both a writer and a stream are set, the writer is used.
                if (sr.getWriter() != null) {
                    handler = createWriter(sr.getWriter());
                } else if (sr.getOutputStream() != null) {
                    handler = createWriter(sr.getOutputStream());
                } else {
                    throw new MarshalException("the stream result has no writer or stream");
                }
            } else {
                throw new MarshalException("unsupported result: " + result.getClass().getName());
            }
            // The marshaller's event handler goes along, so errors found while writing are
            // reported to the same handler the caller set.
            new SAXMarshaller(handler, getEventHandler()).marshalDocument((XMLSerializable) obj);
        } catch (SAXException e) {
            throw new MarshalException(e);
        } catch (ParserConfigurationException e) {
            throw new MarshalException(e);
        }
    }
}
