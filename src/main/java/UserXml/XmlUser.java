/*
 * Describes a user record: name, contact details, username, hospital and radiologist ids, account
 * and password expiry dates as Calendar values, and nested parts for accessible studies and sites,
 * groups, preferences, privileges and session id. Every property has a getter and a setter. Each
 * nested part is its own interface, and ObjectFactory has a create method for each, so a user is
 * assembled by creating the parts and setting them here.
 */
package UserXml;

import java.util.Calendar;

public interface XmlUser {

    public Calendar getAccountExpiryDate();

    public void setAccountExpiryDate(Calendar value);

    public String getTelephone2();

    public void setTelephone2(String value);

    public XmlAccessibleStudies getAccessibleStudies();

    public void setAccessibleStudies(XmlAccessibleStudies value);

    public String getTelephone1();

    public void setTelephone1(String value);

    public String getRadiologistId();

    public void setRadiologistId(String value);

    public XmlPreferences getPreferences();

    public void setPreferences(XmlPreferences value);

    public XmlPrivileges getPrivileges();

    public void setPrivileges(XmlPrivileges value);

    public Calendar getPasswordExpiryDate();

    public void setPasswordExpiryDate(Calendar value);

    public String getEmail();

    public void setEmail(String value);

    public XmlGroups getGroups();

    public void setGroups(XmlGroups value);

    public String getFirstName();

    public void setFirstName(String value);

    public XmlAccessibleSites getSites();

    public void setSites(XmlAccessibleSites value);

    public String getAddress();

    public void setAddress(String value);

    public String getHospitalId();

    public void setHospitalId(String value);

    public XmlSessionId getSessionId();

    public void setSessionId(XmlSessionId value);

    public String getUsername();

    public void setUsername(String value);

    public String getLastName();

    public void setLastName(String value);
}
