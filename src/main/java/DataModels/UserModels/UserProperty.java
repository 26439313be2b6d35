/*
 * Defines a fixed set of named user-model properties, each with a value type and, for strings, a
 * maximum length. Every constructor call registers the new property in one shared static map keyed
 * by name, so the public static final fields at the bottom fill the registry when the class is
 * initialized. After that, getProperty resolves a name to its property and getProperties exposes
 * them all.
 */
package DataModels.UserModels;

import DataModels.ModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The properties of a user model, each with a type and a name.
 * All properties are registered by name and can be looked up with
 * getProperty().
 */

public class UserProperty extends ModelProperty 
{
    // -- class variables --

    private static Map mProperties = new HashMap();

    // -- methods --

    public static UserProperty getProperty (String name)
    {
        // Lookup is an exact, case-sensitive match on the registered name, so "Username" is found
        // but "username" is not.
        Object property = mProperties.get (name);
        // An unknown name raises IllegalArgumentException instead of returning null, so callers
        // never have to null-check the result.
        if (property == null)
            throw new IllegalArgumentException ("no such user property: '" + name + "'");
        else
            return (UserProperty) property;
    }

    /**
     * Returns the map's values view, whose iteration order follows the HashMap and not declaration
     * order.
     */
    static Collection getProperties ()
    {
        return mProperties.values ();
    }

    // -- constructors --

    private UserProperty (String name, int maxLength)
    {
        // String properties delegate with String.class; for example, Username registers with a
        // maximum length of 20.
        this (String.class, name, maxLength);
    }

    private UserProperty (Class type, String name)
    {
        // Non-string properties get -1, meaning no length limit.
        this (type, name, -1);
    }

    private UserProperty (Class type, String name, int maxLength)
    {
        super (type, name, null);
        mMaximumLength = maxLength;
        // This relies on mProperties already being non-null, which holds because static
        // initializers run in textual order and the map is declared above the property fields; a
        // second property with the same name would replace the first.
        mProperties.put (name, this);
    }

    // -- instance variables --

    /**
     * Maximum length of a string property, or -1 if there is none.
     */

    int mMaximumLength;

    // -- methods --

    public int getMaximumLength ()
    {
        return mMaximumLength;
    }

    // -- user model properties --

    public static final UserProperty 
        UserId = new UserProperty (Integer.class, "UserId"),
        Username = new UserProperty ("Username", 20),
        SyrobexUser = new UserProperty (Boolean.class, "SyrobexUser"),
        State = new UserProperty (User.State.class, "State"),
        SessionTimeout = new UserProperty (Integer.class, "SessionTimeout"),
        AccountExpiry = new UserProperty (Date.class, "AccountExpiry"),
        GraceLoginsLeft = new UserProperty (Integer.class, "GraceLoginsLeft"),
        FailedLogins = new UserProperty (Integer.class, "FailedLogins"),
        AcceptedTerms = new UserProperty (Boolean.class, "AcceptedTerms"),
        Deleted = new UserProperty (Boolean.class, "Deleted"),
        FirstName = new UserProperty ("FirstName", 32),
        MiddleName = new UserProperty ("MiddleName", 32),
        LastName = new UserProperty ("LastName", 32),
        Email = new UserProperty ("Email", 255),
        Telephone1 = new UserProperty ("Telephone1", 32),
        Telephone2 = new UserProperty ("Telephone2", 32),
        Title = new UserProperty ("Title", 60),
        Department = new UserProperty ("Department", 60),
        Address = new UserProperty ("Address", 120),
        RisId = new UserProperty ("RisId", 30),
        AutoLinkId = new UserProperty ("AutoLinkId", 30),
        EmployeeId = new UserProperty ("EmployeeId", 30),
        HospitalId = new UserProperty ("HospitalId", 30),
        Organizations = new UserProperty (Set.class, "Organizations"),
        Preferences = new UserProperty (Map.class, "Preferences"),
        Privileges = new UserProperty (Set.class, "Privileges"),
        Roles = new UserProperty (Set.class, "Roles");
}
