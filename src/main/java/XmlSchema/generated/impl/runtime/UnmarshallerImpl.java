/*
 * Unmarshaller tied to one DefaultJAXBContextImpl. Each unmarshal builds a fresh
 * SAXUnmarshallerHandlerImpl over the context's grammar, feeds it SAX events from a parser or from
 * a DOM node through an identity transform, and returns the handler's result. Parser errors are
 * routed into the same handler, so the event handler decides about them as well.
 */
package XmlSchema.generated.impl.runtime;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Unmarshaller of the generated packages; the served AbstractUnmarshallerImpl turns files,
 * streams and sources into a parse by {@link #unmarshal(XMLReader, InputSource)}.
 */
public class UnmarshallerImpl extends AbstractUnmarshallerImpl {

    private final DefaultJAXBContextImpl context;

    public UnmarshallerImpl(DefaultJAXBContextImpl context) {
        this.context = context;
    }

    public UnmarshallerHandler getUnmarshallerHandler() {
        // Returns a new handler on each call; the caller drives its SAX events and then calls
        // getResult.
        return new SAXUnmarshallerHandlerImpl(this, context.getGrammarInfo());
    }

    protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException {
        // A fresh handler per call means no parse state is shared between unmarshal calls.
        final SAXUnmarshallerHandlerImpl handler = new SAXUnmarshallerHandlerImpl(this, context.getGrammarInfo());
        reader.setContentHandler(handler);
        // errors of the parser go to the event handler as well
        reader.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) throws SAXException {
                // Warnings and errors may continue if the event handler accepts them; a fatal
                // error always ends the parse with a SAXException.
                report(ValidationEvent.WARNING, e, true);
            }

            public void error(SAXParseException e) throws SAXException {
                report(ValidationEvent.ERROR, e, true);
            }

            public void fatalError(SAXParseException e) throws SAXException {
                report(ValidationEvent.FATAL_ERROR, e, false);
            }

            private void report(int severity, SAXParseException e, boolean canRecover) throws SAXException {
                handler.handleEvent(new ValidationEventImpl(severity, e.getMessage(),
                        new ValidationEventLocatorImpl(e), e), canRecover);
            }
        });
        try {
            // SAXExceptions, including those thrown from handleEvent, are converted by the
            // superclass's createUnmarshalException; I/O failures are wrapped as a plain
            // JAXBException.
            reader.parse(source);
        } catch (IOException e) {
            throw new JAXBException(e);
        } catch (SAXException e) {
            throw createUnmarshalException(e);
        }
        return handler.getResult();
    }

    public Object unmarshal(Node node) throws JAXBException {
        SAXUnmarshallerHandlerImpl handler = new SAXUnmarshallerHandlerImpl(this, context.getGrammarInfo());
        try {
            // The transformer built without a stylesheet copies the node as it is, replaying it as
            // SAX events into the handler.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new SAXResult(handler));
        } catch (TransformerException e) {
            // The handler's SAXException comes wrapped in the TransformerException, so it is
            // unwrapped and reported the same way as a parser failure. Anything else is wrapped as
            // a JAXBException.
            Throwable cause = e.getException() != null ? e.getException() : e;
            if (cause instanceof SAXException) {
                throw createUnmarshalException((SAXException) cause);
            }
            throw new JAXBException(cause);
        }
        return handler.getResult();
    }
}
