/*
 * Holds one user record (names, contact strings, hospital and radiologist identifiers, nested
 * preferences, studies, groups, privileges, sites, a session id and two expiry dates) and moves it
 * to and from XML through the JAXB runtime. Setters store references as given, and getters hand
 * them back unchanged. serializeElementBody writes the fields as child elements in one fixed order
 * and leaves out optional ones that are null. The inner Unmarshaller reads SAX-style events as a
 * numbered state machine that expects the elements in that same order. It writes straight into
 * this object's fields and hands nested content to child handlers, while createRawValidator builds
 * a validator from a grammar shared by all instances.
 */
package UserXml.impl;

public class XmlUserImpl
    implements UserXml.XmlUser, com.sun.xml.bind.JAXBObject, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject
{

    /**
     * Optional. It is set only from text read in unmarshal state 46, and serializeElementBody
     * writes it as xsd:dateTime text only when it is non-null.
     */
    protected java.util.Calendar _AccountExpiryDate;
    /**
     * Optional string. It is read in unmarshal state 19 and left out of the output when null.
     */
    protected java.lang.String _Telephone2;
    /**
     * Nested child, filled by spawning XmlAccessibleStudiesImpl in unmarshal state 31. It is
     * always written, with no null check, through the childAs* calls.
     */
    protected UserXml.XmlAccessibleStudies _AccessibleStudies;
    /**
     * Required in the element sequence. Serialization has no null check for it, and the
     * Unmarshaller passes to the superclass if telephone1 is not the next start tag in state 15.
     */
    protected java.lang.String _Telephone1;
    /**
     * Optional string, read in state 25, which sits between hospitalId and preferences.
     */
    protected java.lang.String _RadiologistId;
    /**
     * Set during unmarshalling only when the first element inside preferences is language (state
     * 28). Serialization casts it to JAXBObject with no null check.
     */
    protected UserXml.XmlPreferences _Preferences;
    /**
     * Nested child, filled by XmlPrivilegesImpl from state 37, which returns control at state 38.
     */
    protected UserXml.XmlPrivileges _Privileges;
    /**
     * Last optional element of the sequence, read in state 49. Like the account date, it is parsed
     * after whitespace collapsing.
     */
    protected java.util.Calendar _PasswordExpiryDate;
    /**
     * Optional string, read in state 13 and written only when non-null.
     */
    protected java.lang.String _Email;
    /**
     * Nested child, filled by XmlGroupsImpl from state 34, which returns control at state 35.
     */
    protected UserXml.XmlGroups _Groups;
    /**
     * Third required string, after username and lastName. It is read in state 7.
     */
    protected java.lang.String _FirstName;
    /**
     * Can be created in state 40 either from the allAccessibleSites attribute or from content of
     * the sites element.
     */
    protected UserXml.XmlAccessibleSites _Sites;
    /**
     * First optional element after the three names. It is read in state 10.
     */
    protected java.lang.String _Address;
    /**
     * Optional string, read in state 22 and written only when non-null.
     */
    protected java.lang.String _HospitalId;
    /**
     * Created in state 43, either from the unifiedSessionManagement attribute or from text inside
     * sessionId.
     */
    protected UserXml.XmlSessionId _SessionId;
    /**
     * First element of the sequence. State 0 accepts only a username start tag.
     */
    protected java.lang.String _Username;
    /**
     * Second required string, read in state 4.
     */
    protected java.lang.String _LastName;
    /**
     * Public static reference to this package's JAXBVersion class. No member shown here reads it.
     */
    public final static java.lang.Class version = (UserXml.impl.JAXBVersion.class);

    /**
     * Returns XmlUser.class, the same value that getPrimaryInterface returns.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.XmlUser.class;
    }

    /**
     * Gets the value of the accountExpiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link java.util.Calendar}
     */
    public java.util.Calendar getAccountExpiryDate() {
        // Returns the stored Calendar itself, so changes made to the returned object alter what is
        // later serialized.
        return _AccountExpiryDate;
    }

    /**
     * Sets the value of the accountExpiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.util.Calendar}
     */
    public void setAccountExpiryDate(java.util.Calendar value) {
        // Keeps the caller's Calendar object itself. Passing null makes serializeElementBody leave
        // out accountExpiryDate.
        _AccountExpiryDate = value;
    }

    /**
     * Gets the value of the telephone2 property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getTelephone2() {
        // Stays null unless it is set here or a telephone2 element was unmarshalled.
        return _Telephone2;
    }

    /**
     * Sets the value of the telephone2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setTelephone2(java.lang.String value) {
        // Null removes telephone2 from the output, since the element is written only for a
        // non-null reference.
        _Telephone2 = value;
    }

    /**
     * Gets the value of the accessibleStudies property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlAccessibleStudies}
     */
    public UserXml.XmlAccessibleStudies getAccessibleStudies() {
        // Returns the live child object, so edits to its contents show up in the next
        // serialization.
        return _AccessibleStudies;
    }

    /**
     * Sets the value of the accessibleStudies property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlAccessibleStudies}
     */
    public void setAccessibleStudies(UserXml.XmlAccessibleStudies value) {
        // The value must also implement com.sun.xml.bind.JAXBObject, because serialization casts
        // it to that type and the cast throws ClassCastException otherwise.
        _AccessibleStudies = value;
    }

    /**
     * Gets the value of the telephone1 property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getTelephone1() {
        // No null check guards telephone1 on output, so whatever is stored here, null included, is
        // passed to context.text.
        return _Telephone1;
    }

    /**
     * Sets the value of the telephone1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setTelephone1(java.lang.String value) {
        // Stores the string as given. The Unmarshaller also assigns this field directly in
        // eatText0, bypassing this setter.
        _Telephone1 = value;
    }

    /**
     * Gets the value of the radiologistId property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getRadiologistId() {
        // Null after unmarshalling when the input had no radiologistId element before preferences.
        return _RadiologistId;
    }

    /**
     * Sets the value of the radiologistId property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setRadiologistId(java.lang.String value) {
        // A non-null value is written after hospitalId and before the preferences element.
        _RadiologistId = value;
    }

    /**
     * Gets the value of the preferences property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlPreferences}
     */
    public UserXml.XmlPreferences getPreferences() {
        // Null after unmarshalling unless preferences began with a language element, the only
        // start tag that state 28 accepts.
        return _Preferences;
    }

    /**
     * Sets the value of the preferences property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlPreferences}
     */
    public void setPreferences(UserXml.XmlPreferences value) {
        // The same JAXBObject requirement as for setAccessibleStudies applies, since serialization
        // casts this value.
        _Preferences = value;
    }

    /**
     * Gets the value of the privileges property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlPrivileges}
     */
    public UserXml.XmlPrivileges getPrivileges() {
        // Returns the child object that state 37 spawned, or whatever was last set.
        return _Privileges;
    }

    /**
     * Sets the value of the privileges property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlPrivileges}
     */
    public void setPrivileges(UserXml.XmlPrivileges value) {
        // Must implement JAXBObject, because serializeElementBody casts it before calling
        // childAsURIs.
        _Privileges = value;
    }

    /**
     * Gets the value of the passwordExpiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link java.util.Calendar}
     */
    public java.util.Calendar getPasswordExpiryDate() {
        // Null when neither unmarshalling nor this setter supplied a value, in which case
        // passwordExpiryDate is not written.
        return _PasswordExpiryDate;
    }

    /**
     * Sets the value of the passwordExpiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.util.Calendar}
     */
    public void setPasswordExpiryDate(java.util.Calendar value) {
        // Keeps the caller's Calendar object, and it is written last in the element sequence when
        // non-null.
        _PasswordExpiryDate = value;
    }

    /**
     * Gets the value of the email property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getEmail() {
        // Null when the input skipped email, which enterElement allows by moving from state 12 to
        // 15.
        return _Email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setEmail(java.lang.String value) {
        // Null makes serialization skip email. Any non-null string is written between address and
        // telephone1.
        _Email = value;
    }

    /**
     * Gets the value of the groups property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlGroups}
     */
    public UserXml.XmlGroups getGroups() {
        // Returns the child object that state 34 spawned, or whatever was last set.
        return _Groups;
    }

    /**
     * Sets the value of the groups property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlGroups}
     */
    public void setGroups(UserXml.XmlGroups value) {
        // Must implement JAXBObject for the cast in serializeElementBody.
        _Groups = value;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getFirstName() {
        // Filled from the text of the third element, which is required, when unmarshalling.
        return _FirstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setFirstName(java.lang.String value) {
        // Written without a null check as the third element.
        _FirstName = value;
    }

    /**
     * Gets the value of the sites property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlAccessibleSites}
     */
    public UserXml.XmlAccessibleSites getSites() {
        // Returns the sites child, whether it was created from an attribute, from text or from a
        // start tag.
        return _Sites;
    }

    /**
     * Sets the value of the sites property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlAccessibleSites}
     */
    public void setSites(UserXml.XmlAccessibleSites value) {
        // Must implement JAXBObject, because serialization casts it before the childAs* calls.
        _Sites = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getAddress() {
        // Null when the input had no address, which happens when state 9 sees some other event and
        // moves on to 12.
        return _Address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setAddress(java.lang.String value) {
        // Null removes address from the output. A non-null value is written right after firstName.
        _Address = value;
    }

    /**
     * Gets the value of the hospitalId property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getHospitalId() {
        // Null when hospitalId was absent before radiologistId or preferences in the input.
        return _HospitalId;
    }

    /**
     * Sets the value of the hospitalId property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setHospitalId(java.lang.String value) {
        // Written only when non-null, between telephone2 and radiologistId.
        _HospitalId = value;
    }

    /**
     * Gets the value of the sessionId property.
     * 
     * @return
     *     possible object is
     *     {@link UserXml.XmlSessionId}
     */
    public UserXml.XmlSessionId getSessionId() {
        // Returns the session child spawned in state 43, or whatever was last set.
        return _SessionId;
    }

    /**
     * Sets the value of the sessionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserXml.XmlSessionId}
     */
    public void setSessionId(UserXml.XmlSessionId value) {
        // Must implement JAXBObject, because sessionId is serialized through childAsURIs,
        // childAsAttributes and childAsElementBody after a cast.
        _SessionId = value;
    }

    /**
     * Gets the value of the username property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getUsername() {
        // Holds the text of the first element, stored as received with no whitespace processing.
        return _Username;
    }

    /**
     * Sets the value of the username property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setUsername(java.lang.String value) {
        // Written first and without a null check during serialization.
        _Username = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    public java.lang.String getLastName() {
        // Holds the text of the second element, stored as received.
        return _LastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setLastName(java.lang.String value) {
        // Written second and without a null check during serialization.
        _LastName = value;
    }

    /**
     * Returns a new handler bound to this instance, so the events it receives fill this object's
     * fields rather than a fresh one.
     */
    public XmlSchema.generated.impl.runtime.UnmarshallingEventHandler createUnmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
        return new UserXml.impl.XmlUserImpl.Unmarshaller(context);
    }

    /**
     * Writes every child element of the user, one after another, in the order the Unmarshaller's
     * states expect. Each element goes through startElement, endNamespaceDecls, endAttributes, its
     * content and endElement, in that order.
     */
    public void serializeElementBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Simple text elements declare no namespaces and no attributes, so both phases are closed
        // before any text.
        context.startElement("", "username");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // An exception raised while writing text goes to Util.handlePrintConversionException,
            // with this object named as the source, rather than leaving the method directly.
            context.text(_Username);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // lastName always follows username, matching states 3 to 6 on the unmarshalling side.
        context.startElement("", "lastName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_LastName);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // firstName is the last of the three unconditional leading elements.
        context.startElement("", "firstName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_FirstName);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Optional strings are written only when the reference is non-null, so a null field
        // produces no element at all.
        if (_Address!= null) {
            context.startElement("", "address");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Address);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // email is optional and is written only after any address.
        if (_Email!= null) {
            context.startElement("", "email");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Email);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // telephone1 is written unconditionally between the optional email and telephone2
        // elements.
        context.startElement("", "telephone1");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Telephone1);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // telephone2, hospitalId and radiologistId are each optional and checked separately, so
        // any subset of them may appear.
        if (_Telephone2 != null) {
            context.startElement("", "telephone2");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Telephone2);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_HospitalId!= null) {
            context.startElement("", "hospitalId");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_HospitalId);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // The last optional string before the nested children.
        if (_RadiologistId!= null) {
            context.startElement("", "radiologistId");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_RadiologistId);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Nested children follow the outer element's phases. childAsURIs comes before
        // endNamespaceDecls so the child can add declarations, childAsAttributes comes before
        // endAttributes so it can add attributes to this tag, and childAsElementBody supplies the
        // content.
        context.startElement("", "preferences");
        // The cast requires the stored object to implement JAXBObject. An XmlPreferences
        // implementation that does not would fail here with ClassCastException.
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endElement();
        // accessibleStudies follows preferences, matching unmarshal states 30 to 33.
        context.startElement("", "accessibleStudies");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endElement();
        // groups comes third among the nested children, matching states 33 to 36.
        context.startElement("", "groups");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endElement();
        // privileges follows groups, matching states 36 to 39.
        context.startElement("", "privileges");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endElement();
        // sites comes after privileges. Its child may contribute the allAccessibleSites attribute
        // through childAsAttributes.
        context.startElement("", "sites");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endElement();
        // sessionId is the last nested child. Its child may contribute the
        // unifiedSessionManagement attribute.
        context.startElement("", "sessionId");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endElement();
        // The Calendar is turned into its lexical xsd:dateTime form by DateTimeType before it is
        // written. The converter is called with a null context argument.
        if (_AccountExpiryDate!= null) {
            context.startElement("", "accountExpiryDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(com.sun.msv.datatype.xsd.DateTimeType.theInstance.serializeJavaObject(_AccountExpiryDate, null));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // passwordExpiryDate is written last and only when non-null, which matches the final
        // optional states 48 to 51.
        if (_PasswordExpiryDate!= null) {
            context.startElement("", "passwordExpiryDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(com.sun.msv.datatype.xsd.DateTimeType.theInstance.serializeJavaObject(_PasswordExpiryDate, null));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * The user element carries no attributes of its own, so nothing is emitted here. Attributes of
     * nested children come from childAsAttributes inside serializeElementBody.
     */
    public void serializeAttributes(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Emits the same element sequence as serializeElementBody, call for call, including the same
     * null checks and casts.
     */
    public void serializeAttributeBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "username");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Username);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "lastName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_LastName);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "firstName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_FirstName);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_Address!= null) {
            context.startElement("", "address");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Address);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_Email!= null) {
            context.startElement("", "email");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Email);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        context.startElement("", "telephone1");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Telephone1);
        } catch (java.lang.Exception e) {
            XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_Telephone2 != null) {
            context.startElement("", "telephone2");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Telephone2);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_HospitalId!= null) {
            context.startElement("", "hospitalId");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_HospitalId);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_RadiologistId!= null) {
            context.startElement("", "radiologistId");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_RadiologistId);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        context.startElement("", "preferences");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Preferences));
        context.endElement();
        context.startElement("", "accessibleStudies");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _AccessibleStudies));
        context.endElement();
        context.startElement("", "groups");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Groups));
        context.endElement();
        context.startElement("", "privileges");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Privileges));
        context.endElement();
        context.startElement("", "sites");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Sites));
        context.endElement();
        context.startElement("", "sessionId");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _SessionId));
        context.endElement();
        if (_AccountExpiryDate!= null) {
            context.startElement("", "accountExpiryDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(com.sun.msv.datatype.xsd.DateTimeType.theInstance.serializeJavaObject(_AccountExpiryDate, null));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_PasswordExpiryDate!= null) {
            context.startElement("", "passwordExpiryDate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(com.sun.msv.datatype.xsd.DateTimeType.theInstance.serializeJavaObject(_PasswordExpiryDate, null));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * No namespace URIs are declared for the user element. Every element name here is written with
     * the empty namespace.
     */
    public void serializeURIs(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Reports XmlUser as the interface that this class stands for to the runtime.
     */
    public java.lang.Class getPrimaryInterface() {
        return UserXml.XmlUser.class;
    }

    /**
     * The grammar is deserialized on the first call and stored in the static _schemaFragment, so
     * later calls on any instance reuse it. Each call still wraps it in a new
     * REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (_schemaFragment == null) {
            _schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(_schemaFragment);
    }
    /**
     * Shared by all instances and null until the first createRawValidator call fills it.
     */
    private static com.sun.msv.grammar.Grammar _schemaFragment;
    
    // State machine that fills this object from the SAX events of a user element.
    public class Unmarshaller
        extends XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Binds the handler to the unmarshalling context and passes the second superclass argument
         * unchanged. The protected constructor below is the way to start from a chosen state
         * instead of the superclass's initial one.
         */
        public Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
            super(context, "----------------------------------------------------");
        }

        /**
         * Chains to the public constructor and then overwrites state, so a handler can resume this
         * object partway through the element sequence.
         */
        protected Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing XmlUserImpl, whose fields this handler writes.
         */
        public java.lang.Object owner() {
            return XmlUserImpl.this;
        }

        /**
         * Each simple element uses three states. State n waits for its start tag, n+1 for its text
         * and n+2 for its end tag, after which n+3 is next. For example, username moves from 0 to
         * 1 here, from 1 to 2 in handleText and from 2 to 3 in leaveElement.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            XmlSchema.generated.impl.runtime.UnmarshallingContext context = super.context;
            // The loop lets optional elements be skipped. Their case moves the state forward and
            // continues, testing the same event again against the next expected element.
            while (true) {
                switch (super.state) {
                    case  0 :
                        // == compares references, so a match needs the incoming local name and URI
                        // to be the very String instances held by these literals, as interned
                        // strings are.
                        if (("username" == ___local)&&("" == ___uri)) {
                            // Simple text elements push their attributes with true, while
                            // container elements such as preferences, accessibleStudies, groups,
                            // privileges and sites push with false.
                            context.pushAttributes(__atts, true);
                            super.state = 1;
                            return ;
                        }
                        // A required element that does not match falls out of the switch and loop
                        // to super.enterElement.
                        break;
                    case  3 :
                        if (("lastName" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        if (("firstName" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 7;
                            return ;
                        }
                        break;
                    case  9 :
                        if (("address" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 10;
                            return ;
                        }
                        // For example, in state 9 an email start tag fails this test, the state
                        // becomes 12, the loop repeats and case 12 accepts it, leaving _Address
                        // null.
                        super.state = 12;
                        continue;
                    case  12 :
                        if (("email" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 13;
                            return ;
                        }
                        // If email is also absent, the same event is tried next against
                        // telephone1, which is required.
                        super.state = 15;
                        continue;
                    case  15 :
                        if (("telephone1" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 16;
                            return ;
                        }
                        break;
                    case  18 :
                        if (("telephone2" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 19;
                            return ;
                        }
                        // telephone2, hospitalId and radiologistId form a chain of optional steps:
                        // 18 to 21 to 24 to 27.
                        super.state = 21;
                        continue;
                    case  21 :
                        if (("hospitalId" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 22;
                            return ;
                        }
                        super.state = 24;
                        continue;
                    case  24 :
                        if (("radiologistId" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 25;
                            return ;
                        }
                        super.state = 27;
                        continue;
                    case  27 :
                        if (("preferences" == ___local)&&("" == ___uri)) {
                            // preferences is a container, so its attributes are pushed with false
                            // and control waits in state 28 for the first inner element.
                            context.pushAttributes(__atts, false);
                            super.state = 28;
                            return ;
                        }
                        break;
                    case  28 :
                        if (("language" == ___local)&&("" == ___uri)) {
                            // Only a language start tag begins the preferences child.
                            // XmlPreferencesImpl is spawned with this start tag's details and 29
                            // as the state it returns control to.
                            _Preferences = ((UserXml.impl.XmlPreferencesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlPreferencesImpl.class),  29, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Any other start tag inside preferences falls to the superclass, and
                        // _Preferences stays unset.
                        break;
                    case  30 :
                        if (("accessibleStudies" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            super.state = 31;
                            return ;
                        }
                        break;
                    // Both branches spawn the same child, so any start tag inside
                    // accessibleStudies is handed to XmlAccessibleStudiesImpl, which returns
                    // control at state 32.
                    case  31 :
                        if (("accessionNumber" == ___local)&&("" == ___uri)) {
                            _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, ___uri, ___local, ___qname, __atts)));
                        return ;
                    case  33 :
                        if (("groups" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            super.state = 34;
                            return ;
                        }
                        break;
                    case  34 :
                        if (("group" == ___local)&&("" == ___uri)) {
                            // Groups work the same way as accessibleStudies: every start tag in
                            // state 34 spawns XmlGroupsImpl, which returns at 35.
                            _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromEnterElement((UserXml.impl.XmlGroupsImpl.class),  35, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromEnterElement((UserXml.impl.XmlGroupsImpl.class),  35, ___uri, ___local, ___qname, __atts)));
                        return ;
                    case  36 :
                        if (("privileges" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            super.state = 37;
                            return ;
                        }
                        break;
                    case  37 :
                        if (("privilege" == ___local)&&("" == ___uri)) {
                            // Every start tag in state 37 spawns XmlPrivilegesImpl, which returns
                            // at 38.
                            _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlPrivilegesImpl.class),  38, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlPrivilegesImpl.class),  38, ___uri, ___local, ___qname, __atts)));
                        return ;
                    case  39 :
                        if (("sites" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            super.state = 40;
                            return ;
                        }
                        break;
                    case  40 :
                        // A pending allAccessibleSites attribute on sites is consumed first. The
                        // start tag is then replayed to the current handler, which can be the
                        // sites child that enterAttribute spawns in state 40.
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("site" == ___local)&&("" == ___uri)) {
                            _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Without the attribute, any start tag inside sites creates
                        // XmlAccessibleSitesImpl directly, returning at 41.
                        _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromEnterElement((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname, __atts)));
                        return ;
                    case  42 :
                        if (("sessionId" == ___local)&&("" == ___uri)) {
                            // Unlike the other containers, sessionId pushes its attributes with
                            // true.
                            context.pushAttributes(__atts, true);
                            super.state = 43;
                            return ;
                        }
                        break;
                    case  43 :
                        // A pending unifiedSessionManagement attribute is consumed and the start
                        // tag replayed to the current handler. Without it, a start tag in state 43
                        // falls to the superclass.
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  45 :
                        if (("accountExpiryDate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 46;
                            return ;
                        }
                        // Both expiry dates are optional, so a start tag that is neither one
                        // passes through 45 and 48 to the final state 51.
                        super.state = 48;
                        continue;
                    case  48 :
                        if (("passwordExpiryDate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            super.state = 49;
                            return ;
                        }
                        super.state = 51;
                        continue;
                    case  51 :
                        // State 51 is final. Any further start tag belongs to the parent, so
                        // control and the event go back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            // Events that no case accepted reach the superclass handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * End tags close simple elements in the n+2 states, pop the attribute frame pushed on
         * entry and move to the next element's waiting state.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            XmlSchema.generated.impl.runtime.UnmarshallingContext context = super.context;
            int attIdx;
            while (true) {
                switch (super.state) {
                    case  2 :
                        if (("username" == ___local)&&("" == ___uri)) {
                            // Each popAttributes pairs with the pushAttributes done on the
                            // matching start tag in enterElement.
                            context.popAttributes();
                            super.state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        if (("lastName" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 6;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("firstName" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 9;
                            return ;
                        }
                        break;
                    // Skip states appear here too, so an end tag, typically the user's own, can
                    // pass over optional elements that never appeared.
                    case  9 :
                        super.state = 12;
                        continue;
                    case  11 :
                        if (("address" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        super.state = 15;
                        continue;
                    case  14 :
                        if (("email" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 15;
                            return ;
                        }
                        break;
                    case  17 :
                        if (("telephone1" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 18;
                            return ;
                        }
                        break;
                    case  18 :
                        super.state = 21;
                        continue;
                    case  20 :
                        if (("telephone2" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 21;
                            return ;
                        }
                        break;
                    case  21 :
                        super.state = 24;
                        continue;
                    case  23 :
                        if (("hospitalId" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 24;
                            return ;
                        }
                        break;
                    case  24 :
                        super.state = 27;
                        continue;
                    case  26 :
                        if (("radiologistId" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 27;
                            return ;
                        }
                        break;
                    case  29 :
                        if (("preferences" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 30;
                            return ;
                        }
                        break;
                    case  31 :
                        // An end tag right after accessibleStudies opens still spawns the child,
                        // so _AccessibleStudies is set even when the list has no entries.
                        _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromLeaveElement((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, ___uri, ___local, ___qname)));
                        return ;
                    case  32 :
                        if (("accessibleStudies" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 33;
                            return ;
                        }
                        break;
                    case  34 :
                        // An empty groups element likewise still yields an XmlGroupsImpl,
                        // returning at 35.
                        _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromLeaveElement((UserXml.impl.XmlGroupsImpl.class),  35, ___uri, ___local, ___qname)));
                        return ;
                    case  35 :
                        if (("groups" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 36;
                            return ;
                        }
                        break;
                    case  37 :
                        // An empty privileges element still yields an XmlPrivilegesImpl, returning
                        // at 38.
                        _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromLeaveElement((UserXml.impl.XmlPrivilegesImpl.class),  38, ___uri, ___local, ___qname)));
                        return ;
                    case  38 :
                        if (("privileges" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 39;
                            return ;
                        }
                        break;
                    case  40 :
                        // As in enterElement, a pending allAccessibleSites attribute is consumed
                        // first and the end tag replayed to the current handler.
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        // An empty sites element with no attribute still spawns
                        // XmlAccessibleSitesImpl.
                        _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromLeaveElement((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname)));
                        return ;
                    case  41 :
                        if (("sites" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 42;
                            return ;
                        }
                        break;
                    case  43 :
                        // Without the attribute, an end tag in state 43 falls to the superclass,
                        // and no session child is created here.
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  44 :
                        if (("sessionId" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 45;
                            return ;
                        }
                        break;
                    // For example, after sessionId closes the state is 45. If neither date
                    // follows, the user's end tag moves from 45 to 48 to 51 and is then handed to
                    // the parent.
                    case  45 :
                        super.state = 48;
                        continue;
                    case  47 :
                        if (("accountExpiryDate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 48;
                            return ;
                        }
                        break;
                    case  48 :
                        super.state = 51;
                        continue;
                    case  50 :
                        if (("passwordExpiryDate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            super.state = 51;
                            return ;
                        }
                        break;
                    case  51 :
                        // The end tag in the final state is the parent's business, so it is
                        // reverted along with control.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only the container states 31, 34, 37, 40 and 43 create children from an attribute. The
         * skip states forward the event, and state 51 returns it to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (super.state) {
                    case  40 :
                        // Both branches spawn XmlAccessibleSitesImpl, so any attribute on sites,
                        // not only allAccessibleSites, creates the sites child returning at 41.
                        if (("allAccessibleSites" == ___local)&&("" == ___uri)) {
                            _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname)));
                            return ;
                        }
                        _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname)));
                        return ;
                    case  34 :
                        // Any attribute on groups, privileges or accessibleStudies starts the
                        // corresponding child handler.
                        _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlGroupsImpl.class),  35, ___uri, ___local, ___qname)));
                        return ;
                    case  37 :
                        _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlPrivilegesImpl.class),  38, ___uri, ___local, ___qname)));
                        return ;
                    case  31 :
                        _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, ___uri, ___local, ___qname)));
                        return ;
                    case  43 :
                        // Only unifiedSessionManagement starts the session child, returning at 44.
                        // Any other attribute in state 43 falls to the superclass.
                        if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                            _SessionId = ((UserXml.impl.XmlSessionIdImpl) (spawnChildFromEnterAttribute((UserXml.impl.XmlSessionIdImpl.class),  44, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    // Case order in this switch does not matter. The skip cases chain 9, 12, 15
                    // and 18, 21, 24, 27 and 45, 48, 51 exactly as in enterElement.
                    case  24 :
                        super.state = 27;
                        continue;
                    case  21 :
                        super.state = 24;
                        continue;
                    case  51 :
                        // An attribute reaching the final state belongs to the parent's element.
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  18 :
                        super.state = 21;
                        continue;
                    case  45 :
                        super.state = 48;
                        continue;
                    case  12 :
                        super.state = 15;
                        continue;
                    case  9 :
                        super.state = 12;
                        continue;
                    case  48 :
                        super.state = 51;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute for attribute end events. States 40 and 43 first let a pending
         * attribute be consumed and replay the end event to the current handler.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            XmlSchema.generated.impl.runtime.UnmarshallingContext context = super.context;
            int attIdx;
            while (true) {
                switch (super.state) {
                    case  24 :
                        super.state = 27;
                        continue;
                    case  21 :
                        super.state = 24;
                        continue;
                    case  40 :
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        // Any attribute end in state 40 without a pending allAccessibleSites still
                        // creates the sites child.
                        _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromLeaveAttribute((UserXml.impl.XmlAccessibleSitesImpl.class),  41, ___uri, ___local, ___qname)));
                        return ;
                    case  34 :
                        _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromLeaveAttribute((UserXml.impl.XmlGroupsImpl.class),  35, ___uri, ___local, ___qname)));
                        return ;
                    case  37 :
                        _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromLeaveAttribute((UserXml.impl.XmlPrivilegesImpl.class),  38, ___uri, ___local, ___qname)));
                        return ;
                    case  31 :
                        _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromLeaveAttribute((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, ___uri, ___local, ___qname)));
                        return ;
                    case  43 :
                        // An attribute end in state 43 with nothing pending falls to the
                        // superclass.
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  51 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  18 :
                        super.state = 21;
                        continue;
                    case  45 :
                        super.state = 48;
                        continue;
                    case  12 :
                        super.state = 15;
                        continue;
                    case  9 :
                        super.state = 12;
                        continue;
                    case  48 :
                        super.state = 51;
                        continue;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text for a simple element is stored by an eatText helper, and the state moves from n+1
         * to n+2. The helper numbers do not follow element order: state 1 (username) uses eatText3
         * and state 4 (lastName) uses eatText10.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            XmlSchema.generated.impl.runtime.UnmarshallingContext context = super.context;
            int attIdx;
            // A RuntimeException anywhere in the switch is caught and passed to
            // handleUnexpectedTextException together with the text that caused it.
            try {
                while (true) {
                    switch (super.state) {
                        // Optional-element states pass text forward exactly as they pass start
                        // tags forward in enterElement.
                        case  9 :
                            super.state = 12;
                            continue;
                        case  46 :
                            // Text of accountExpiryDate is parsed to a Calendar before the state
                            // moves on to wait for its end tag.
                            eatText1(value);
                            super.state = 47;
                            return ;
                        case  25 :
                            eatText9(value);
                            super.state = 26;
                            return ;
                        case  19 :
                            eatText4(value);
                            super.state = 20;
                            return ;
                        case  16 :
                            eatText0(value);
                            super.state = 17;
                            return ;
                        case  12 :
                            super.state = 15;
                            continue;
                        case  13 :
                            eatText2(value);
                            super.state = 14;
                            return ;
                        case  10 :
                            eatText6(value);
                            super.state = 11;
                            return ;
                        case  7 :
                            eatText5(value);
                            super.state = 8;
                            return ;
                        case  18 :
                            super.state = 21;
                            continue;
                        case  21 :
                            super.state = 24;
                            continue;
                        case  22 :
                            eatText7(value);
                            super.state = 23;
                            return ;
                        case  24 :
                            super.state = 27;
                            continue;
                        case  31 :
                            // Text directly inside a container also starts its child handler, so
                            // character content alone can create _AccessibleStudies, _Groups or
                            // _Privileges.
                            _AccessibleStudies = ((UserXml.impl.XmlAccessibleStudiesImpl) (spawnChildFromText((UserXml.impl.XmlAccessibleStudiesImpl.class),  32, value)));
                            return ;
                        case  34 :
                            _Groups = ((UserXml.impl.XmlGroupsImpl) (spawnChildFromText((UserXml.impl.XmlGroupsImpl.class),  35, value)));
                            return ;
                        case  37 :
                            _Privileges = ((UserXml.impl.XmlPrivilegesImpl) (spawnChildFromText((UserXml.impl.XmlPrivilegesImpl.class),  38, value)));
                            return ;
                        case  40 :
                            // A pending allAccessibleSites attribute is consumed first and the
                            // text replayed to the current handler. Otherwise the text spawns the
                            // sites child.
                            attIdx = context.getAttribute("", "allAccessibleSites");
                            if (attIdx>= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            _Sites = ((UserXml.impl.XmlAccessibleSitesImpl) (spawnChildFromText((UserXml.impl.XmlAccessibleSitesImpl.class),  41, value)));
                            return ;
                        case  43 :
                            attIdx = context.getAttribute("", "unifiedSessionManagement");
                            if (attIdx>= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            // Text inside sessionId with no pending attribute still creates
                            // XmlSessionIdImpl, returning at 44.
                            _SessionId = ((UserXml.impl.XmlSessionIdImpl) (spawnChildFromText((UserXml.impl.XmlSessionIdImpl.class),  44, value)));
                            return ;
                        case  4 :
                            eatText10(value);
                            super.state = 5;
                            return ;
                        case  45 :
                            super.state = 48;
                            continue;
                        case  1 :
                            eatText3(value);
                            super.state = 2;
                            return ;
                        case  49 :
                            eatText8(value);
                            super.state = 50;
                            return ;
                        case  51 :
                            // Text in the final state is handed, with control, back to the parent.
                            revertToParentFromText(value);
                            return ;
                        case  48 :
                            super.state = 51;
                            continue;
                    }
                    // Text that matches no case leaves the loop here and is dropped. Unlike the
                    // other event methods, there is no superclass call.
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores telephone1 text exactly as received, with no whitespace processing.
         */
        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Telephone1 = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Parses accountExpiryDate text. WhiteSpaceProcessor.collapse trims the ends and reduces
         * inner whitespace runs to one space, and DateTimeType then converts the result to a
         * Calendar using the unmarshalling context.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _AccountExpiryDate = ((java.util.Calendar) com.sun.msv.datatype.xsd.DateTimeType.theInstance.createJavaObject(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value), context));
            } catch (java.lang.Exception e) {
                // If conversion throws, no assignment happens, so the field keeps its previous
                // value while handleParseConversionException handles the error.
                handleParseConversionException(e);
            }
        }

        /**
         * Stores email text as received, untrimmed.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Email = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores username text as received. Leading or trailing whitespace in the element is kept.
         */
        private void eatText3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Username = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores telephone2 text as received.
         */
        private void eatText4(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Telephone2 = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores firstName text as received.
         */
        private void eatText5(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _FirstName = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores address text as received, including any line breaks inside it.
         */
        private void eatText6(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Address = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores hospitalId text as received.
         */
        private void eatText7(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _HospitalId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Parses passwordExpiryDate the same way as the account date: whitespace is collapsed,
         * then DateTimeType converts the text with the unmarshalling context.
         */
        private void eatText8(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _PasswordExpiryDate = ((java.util.Calendar) com.sun.msv.datatype.xsd.DateTimeType.theInstance.createJavaObject(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value), context));
            } catch (java.lang.Exception e) {
                // A failed parse leaves _PasswordExpiryDate unchanged and passes the exception to
                // handleParseConversionException.
                handleParseConversionException(e);
            }
        }

        /**
         * Stores radiologistId text as received.
         */
        private void eatText9(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _RadiologistId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores lastName text as received.
         */
        private void eatText10(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _LastName = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
