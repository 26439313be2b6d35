/*
 * Maps a window-level preset with a name, key code, width and centre to and from XML, storing each
 * numeric value beside a boolean that records whether it has been set. Serialization writes four
 * child elements in a fixed order: Name, Keycode, Width, Centre. The inner Unmarshaller reads them
 * back as a state machine whose state number advances from 0 to 12 through exactly that order,
 * writing parsed values straight into the enclosing object's fields. Once all four are read,
 * further events are handed back to the parent handler.
 */
package QuameNia.impl;

import QuameNia.XmlWindowLevelPresetType;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlWindowLevelPresetTypeImpl implements XmlWindowLevelPresetType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	/**
	 * Each has_ flag is set by its setter or by a successful parse and cleared by its unset
	 * method; the paired value field is left as it was, so the getter still returns the old number
	 * after an unset.
	 */
	protected boolean has_Centre;
	protected double _Centre;
	protected boolean has_Keycode;
	protected int _Keycode;
	protected boolean has_Width;
	protected double _Width;
	protected String _Name;
	/**
	 * Filled when the class is initialised; if the named class cannot be loaded, initialisation
	 * fails with NoClassDefFoundError from loadClass.
	 */
	public static final Class version;
	private static Grammar schemaFragment;
	static Class jaxbVersionClass;

	static {
		version = ((jaxbVersionClass == null) ? (jaxbVersionClass = loadClass("QuameNia.impl.JAXBVersion"))
				: jaxbVersionClass);
	}

	public double getCentre() {
		return _Centre;
	}

	public void setCentre(double _Centre) {
		this._Centre = _Centre;
		this.has_Centre = true;
	}

	public boolean isSetCentre() {
		return has_Centre;
	}

	public void unsetCentre() {
		has_Centre = false;
	}

	public int getKeycode() {
		return _Keycode;
	}

	public void setKeycode(int _Keycode) {
		this._Keycode = _Keycode;
		this.has_Keycode = true;
	}

	public boolean isSetKeycode() {
		return has_Keycode;
	}

	public void unsetKeycode() {
		has_Keycode = false;
	}

	public double getWidth() {
		return _Width;
	}

	public void setWidth(double _Width) {
		this._Width = _Width;
		this.has_Width = true;
	}

	public boolean isSetWidth() {
		return has_Width;
	}

	public void unsetWidth() {
		has_Width = false;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String _Name) {
		this._Name = _Name;
	}

	/**
	 * Name has no separate flag, so null stands for unset, and setName(null) behaves like
	 * unsetName.
	 */
	public boolean isSetName() {
		return (_Name!= null);
	}

	public void unsetName() {
		_Name = null;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new XmlWindowLevelPresetTypeImpl.Unmarshaller(context);
	}

	/**
	 * Writes all four elements whatever the has_ flags say, so an unset Keycode, Width or Centre
	 * is printed from the field's current value (0 or 0.0 if never assigned). A conversion failure
	 * in one element is passed to Util.handlePrintConversionException and the method goes on to
	 * the next element.
	 */
	public void serializeElementBody(XMLSerializer context) throws SAXException {
		context.startElement("", "Name");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(this._Name);
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Keycode");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printInt(this._Keycode));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Width");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printDouble(this._Width));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Centre");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printDouble(this._Centre));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	/**
	 * Writes the same four child elements in the same order as serializeElementBody.
	 */
	public void serializeAttributeBody(XMLSerializer context)
			throws SAXException {
		context.startElement("", "Name");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(this._Name);
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Keycode");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printInt(this._Keycode));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Width");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printDouble(this._Width));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		context.startElement("", "Centre");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(DatatypeConverter.printDouble(this._Centre));
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public Class getPrimaryInterface() {
		return PRIMARY_INTERFACE_CLASS();
	}

	/**
	 * The deserialized grammar is kept in the static schemaFragment after the first call, so later
	 * calls only wrap it in a new REDocumentDeclaration.
	 */
	public DocumentDeclaration createRawValidator() {
		if (schemaFragment == null) {
			schemaFragment = SchemaDeserializer.deserialize("");
		}
		return new REDocumentDeclaration(schemaFragment);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
	 * original as its cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class jaxbPrimaryInterfaceClass;

	/**
	 * Loads the interface class on first use and caches it in jaxbPrimaryInterfaceClass for later
	 * calls.
	 */
	private static final Class PRIMARY_INTERFACE_CLASS() {
		return ((jaxbPrimaryInterfaceClass == null) ? (jaxbPrimaryInterfaceClass = loadClass("QuameNia.XmlWindowLevelPresetType")) : jaxbPrimaryInterfaceClass);
	}

	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-------------");
		}

		/**
		 * Starts the machine at a given state instead of 0, for a caller resuming part way through
		 * the sequence.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return XmlWindowLevelPresetTypeImpl.this;
		}

		/**
		 * A start tag is accepted only in the state expecting it: 0 for Name, 3 for Keycode, 6 for
		 * Width and 9 for Centre; any other tag or state goes to the superclass. The == tests
		 * compare String references, so they match only when the context supplies the same String
		 * instances as these literals.
		 */
		public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
				throws SAXException {
			switch (state) {
			case  0:
				if ((("Name" == ___local)&&("" == ___uri))) {
					context.pushAttributes(attrs, true);
					state = 1;
					return ;
				}
				break;
			case  3:
				if ((("Keycode" == ___local)&&("" == ___uri))) {
					context.pushAttributes(attrs, true);
					state = 4;
					return ;
				}
				break;
			case  6:
				if ((("Width" == ___local)&&("" == ___uri))) {
					context.pushAttributes(attrs, true);
					state = 7;
					return ;
				}
				break;
			case  9:
				if ((("Centre" == ___local)&&("" == ___uri))) {
					context.pushAttributes(attrs, true);
					state = 10;
					return ;
				}
				break;
			// State 12 means all four elements are done, so the event belongs to the enclosing
			// content and is handed back to the parent.
			case  12:
				revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
				return ;
			}
			super.enterElement(___uri, ___local, ___qname, attrs);
		}

		/**
		 * End tags move the machine from 2, 5, 8 and 11 to the next element's start state;
		 * popAttributes undoes the pushAttributes made at the matching start tag.
		 */
		public void leaveElement(String ___uri, String ___local, String ___qname)
				throws SAXException {
			switch (state) {
			case  2:
				if ((("Name" == ___local)&&("" == ___uri))) {
					context.popAttributes();
					state = 3;
					return ;
				}
				break;
			case  5:
				if ((("Keycode" == ___local)&&("" == ___uri))) {
					context.popAttributes();
					state = 6;
					return ;
				}
				break;
			case  8:
				if ((("Width" == ___local)&&("" == ___uri))) {
					context.popAttributes();
					state = 9;
					return ;
				}
				break;
			case  11:
				if ((("Centre" == ___local)&&("" == ___uri))) {
					context.popAttributes();
					state = 12;
					return ;
				}
				break;
			case  12:
				revertToParentFromLeaveElement(___uri, ___local, ___qname);
				return ;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}

		/**
		 * Attributes are only passed on: to the parent in state 12, otherwise to the superclass.
		 */
		public void enterAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException {
			switch (state) {
			case  12:
				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
				return ;
			default:
				super.enterAttribute(___uri, ___local, ___qname);
				break;
			}
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException {
			switch (state) {
			case  12:
				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
				return ;
			default:
				super.leaveAttribute(___uri, ___local, ___qname);
				break;
			}
		}

		/**
		 * Text in states 1, 4, 7 and 10 fills Name, Keycode, Width and Centre. The eatText numbers
		 * do not follow that order: eatText1 is Centre, eatText2 Keycode, eatText3 Width. Text
		 * arriving in any other state falls out of the switch and is ignored.
		 */
		public void handleText(String value)
				throws SAXException {
			try {
				switch (state) {
				case  1:
					eatText0(value);
					state = 2;
					return ;
				case  4:
					eatText2(value);
					state = 5;
					return ;
				case  7:
					eatText3(value);
					state = 8;
					return ;
				case  10:
					eatText1(value);
					state = 11;
					return ;
				case  12:
					revertToParentFromText(value);
					return ;
				}
			} catch (RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}

		/**
		 * The text is stored as received, with no whitespace collapsing, unlike the numeric
		 * fields.
		 */
		private void eatText0(String value)
				throws SAXException {
			try {
				_Name = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		private void eatText1(String value)
				throws SAXException {
			try {
				// Whitespace is collapsed before parsing. If parseDouble throws, has_Centre is not
				// set because the assignment never completes, and the exception goes to
				// handleParseConversionException.
				XmlWindowLevelPresetTypeImpl.this._Centre = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
				has_Centre = true;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		private void eatText2(String value)
				throws SAXException {
			try {
				// For example, " 42 " collapses to "42" and parses to 42. Non-numeric text such as
				// "abc" makes parseInt throw, so _Keycode and has_Keycode stay unchanged.
				XmlWindowLevelPresetTypeImpl.this._Keycode = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
				has_Keycode = true;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		private void eatText3(String value)
				throws SAXException {
			try {
				// Same pattern as Centre: if parsing fails, _Width and has_Width keep their
				// previous values.
				XmlWindowLevelPresetTypeImpl.this._Width = DatatypeConverter.parseDouble(WhiteSpaceProcessor.collapse(value));
				has_Width = true;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

	}
}
