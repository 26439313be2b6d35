/*
 * Holds a list of accession-number strings and converts it to and from XML. Serialization writes
 * each list entry as an empty-namespace "accessionNumber" element whose text is that entry. The
 * inner Unmarshaller is a state machine driven by SAX-style events, and it appends each such
 * element's text to the same list. Validation wraps a grammar that is deserialized once and cached
 * in a static field. The list is the only instance state: the getter, the serializer and the
 * unmarshaller all share it, so entries added through the getter are the ones written out.
 */
package UserXml.impl;

import UserXml.XmlAccessibleStudies;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

public class XmlAccessibleStudiesImpl implements XmlAccessibleStudies, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	public XmlAccessibleStudiesImpl() {}
	/**
	 * Starts empty and is never reassigned, so every caller of getAccessionNumberList and the
	 * unmarshaller modify this one instance.
	 */
	protected com.sun.xml.bind.util.ListImpl _AccessionNumberList = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
	public final static java.lang.Class version = (UserXml.impl.JAXBVersion.class);

	public java.util.List getAccessionNumberList() {
		return _AccessionNumberList;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new Unmarshaller(context);
	}

	public void serializeElementBody(XMLSerializer context)throws SAXException {
		// The idx++ and idx-1 pair leaves idx unchanged until get(idx++) advances it. With two
		// entries, this writes entries 0 and 1, then stops when idx equals len; an empty list
		// writes nothing.
		int idx = 0;
		int len = _AccessionNumberList.size();
		xmlser0 : while (idx!= len) {
			context.startElement("", "accessionNumber");
			idx++;
			context.endNamespaceDecls();
			idx = idx-1;
			context.endAttributes();
			try {
				// idx advances before the cast, so a non-String entry is passed to
				// handlePrintConversionException and the loop still moves on to the next entry.
				context.text(((java.lang.String) _AccessionNumberList.get(idx++)));
			} catch (java.lang.Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endElement();
		}
	}

	/**
	 * Writes nothing, because the content has no attributes.
	 */
	public void serializeAttributes(XMLSerializer context)throws SAXException {
		int idx = 0;
		int len = _AccessionNumberList.size();
	}

	/**
	 * Produces the same output as serializeElementBody.
	 */
	public void serializeAttributeBody(XMLSerializer context)throws SAXException {
		int idx = 0;
		int len = _AccessionNumberList.size();
		xmlser0 : while (idx!= len) {
			context.startElement("", "accessionNumber");
			idx++;
			context.endNamespaceDecls();
			idx = idx-1;
			context.endAttributes();
			try {
				context.text(((java.lang.String) _AccessionNumberList.get(idx++)));
			} catch (java.lang.Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endElement();
		}
	}

	/**
	 * Declares no namespace URIs, because every name written uses the empty namespace.
	 */
	public void serializeURIs(XMLSerializer context)throws SAXException {
		int idx = 0;
		int len = _AccessionNumberList.size();
	}

	public java.lang.Class getPrimaryInterface() {
		return (UserXml.XmlAccessibleStudies.class);
	}

	public DocumentDeclaration createRawValidator() {
		// Built on the first call only; all instances then share the cached grammar.
		if (schemaFragment == null) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, keeping the original exception as the
	 * cause.
	 */
	static java.lang.Class loadClass(java.lang.String className) {
		try {
			return (java.lang.Class.forName(className));
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static com.sun.msv.grammar.Grammar schemaFragment;
	static java.lang.Class xmlAccessibleStudiesClass;

	/**
	 * Resolves the interface by name on first use and caches it in a static field.
	 */
	private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
		if (xmlAccessibleStudiesClass == null) {
			xmlAccessibleStudiesClass = loadClass("UserXml.XmlAccessibleStudies");
		}
		return xmlAccessibleStudiesClass;
	}

	/**
	 * States: 0 is the start, 1 is inside accessionNumber waiting for text, 2 means the text was
	 * taken and the end tag is awaited, and 3 sits between items, where anything but another
	 * accessionNumber hands control back to the parent handler.
	 */
	public class Unmarshaller
	    extends AbstractUnmarshallingEventHandlerImpl
	{

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "----");
		}

		/**
		 * Lets a caller resume parsing from a given state instead of 0.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public java.lang.Object owner() {
			return UserXml.impl.XmlAccessibleStudiesImpl.this;
		}

		public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
		    throws SAXException
		{
			xmlu: while (true) {
				switch (state) {
					case  0 :
						if ((("accessionNumber" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, true);
							state = 1;
							return ;
						}
						// A non-matching element in state 0 moves to state 3 and loops again, so
						// content with no items passes that element to the parent.
						state = 3;
						break;
					case  3 :
						if ((("accessionNumber" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, true);
							state = 1;
							return ;
						}
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return ;
					default:
						super.enterElement(___uri, ___local, ___qname, __atts);
						break xmlu;
				}
			}
		}

		public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		    throws SAXException
		{
			xmlu: while (true) {
				switch (state) {
					// An end tag in state 0 means the content was empty; the handler switches to
					// state 3 and loops, which reverts to the parent.
					case  0 :;
						state = 3;
						break;
					case  2 :
						if ((("accessionNumber" == ___local)&&("" == ___uri))) {
							// Pops the attributes pushed when this element was entered, then
							// returns to state 3 so another item may follow.
							context.popAttributes();
							state = 3;
							return ;
						}
						break xmlu;
					case  3 :
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return ;
					default:
						break xmlu;
				}
			}
			// States without a case of their own fall through to the base class.
			super.leaveElement(___uri, ___local, ___qname);
		}

		public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		    throws SAXException
		{
			xmlu: while (true) {
				switch (state) {
					case  0 :;
						state = 3;
						break;
					case  3 :
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return ;
					default:
						super.enterAttribute(___uri, ___local, ___qname);
						break xmlu;
				}
			}
		}

		public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		    throws SAXException
		{
			xmlu: while (true) {
				switch (state) {
					case  0 :;
						state = 3;
						break;
					case  3 :
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return ;
					default:
						super.leaveAttribute(___uri, ___local, ___qname);
						break xmlu;
				}
			}
		}

		public void handleText(java.lang.String value) throws SAXException {
			try {
				xmlu: while (true) {
					switch (state) {
						case  0 :;
							state = 3;
							break;
						// Example: for two elements with text A1 and B2, the states run 0, 1, 2,
						// 3, 1, 2, 3 and the list becomes [A1, B2].
						case  1 :
							eatText0(value);
							state = 2;
							return ;
						case  3 :
							revertToParentFromText(value);
							return ;
						default:
							break xmlu;
					}
				}
			} catch (java.lang.RuntimeException e) {
				// Runtime failures while handling text are reported here rather than propagated.
				handleUnexpectedTextException(value, e);
			}
		}

		private void eatText0(java.lang.String value)
		    throws SAXException
		{
			// Stores the raw text unchanged; if the add fails, the failure goes to
			// handleParseConversionException.
			try {
				_AccessionNumberList.add(value);
			} catch (java.lang.Exception e) {
				handleParseConversionException(e);
			}
		}

	}

}
