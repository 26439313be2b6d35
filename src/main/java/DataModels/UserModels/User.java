package DataModels.UserModels;

import DataModels.AbstractDataModel;

import StringUtilities.StringCheck;
import StringUtilities.ToString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * A User represents a user account.  User extends AbstractDataModel
 * and implements several other interfaces.
 *
 * Instances of this class can be in two states: "basic user" or "full user".  In the "basic user"
 * state, user's set of organizations, privileges, preferences and passwords are not loaded.  In
 * the "full user" state, everything is loaded.
 *
 * In the "basic user" state, accessing an attribute that isn't loaded (such as organizations)
 * results in an IllegalStateException.
 *
 * @see DataModels.UserModels.Role
 * @see DataModels.UserModels.Password
 */
public class User extends AbstractDataModel implements Privileged, ModificationTracked
{
	/** constant value for user Id of a new user. */
	public static final int NEW_USER_ID = -1;

	/** sentinel value that indicates that a session timeout has not been set. */
	public static final int UNDEFINED_SESSION_TIMEOUT = -1;

	/** the default initial password lifetime. */
	public static final int DEFAULT_PASSWORD_LIFETIME = 90;

	/** the default number of grace logins given to newly-created users. */
	public static final int INITIAL_GRACE_LOGINS = 5;

	// BASIC ATTRIBUTES
	/** the database id of the user. */
	private int mUserId = NEW_USER_ID;

	/** the username used to log in. */
	private String mUsername;

	/** the account type of the user. */
	private AccountType mAccountType = AccountType.LOCAL;

	/** the external id used to identify an LDAP user. */
	private String mExternalId;

	/** special user flag; may only be set for local accounts. */
	private boolean mSyrobexUser;

	/** The account state. */
	private State mState = State.NORMAL;

	// DEMOGRAPHIC INFORMATION
	/** first name of user. */
	private String mFirstName;

	/** middle name of user. */
	private String mMiddleName;

	/** last name of user. */
	private String mLastName;

	/** the email address of the user. */
	private String mEmail;

	/** user's telephone number #1. */
	private String mTelephone1;

	/** user's telephone number #2. */
	private String mTelephone2;

	/** users title i.e. "job position". */
	private String mTitle;

	/** users department. */
	private String mDepartment;

	/** snail mail address of the user. */
	private String mAddress;

	/** ris id of the user. */
	private String mRisId;

	/** autolink id of the user. */
	private String mAutoLinkId;

	/** employee id of the user. */
	private String mEmployeeId;

	/** hospital id of the user. */
	private String mHospitalId;

	// ACCOUNT INFORMATION
	/** the user's session login timeout in seconds. */
	private int mSessionTimeout = UNDEFINED_SESSION_TIMEOUT;

	/** the number of days until password expires, e.g., 0 = do not expire, > 0 expire every so many days. */
	private int mPasswordLifetime = 0;

	/** the user's account expiration date. */
	private Date mAccountExpiry = null;

	/** how many grace logins this user has before the password must be reset. */
	private int mGraceLoginsLeft = 0;

	/** how many times this user has failed to login. */
	private int mFailedLogins = 0;

	/** the create time of this User. */
	private Date mCreateTime;

	/** the source that created this user. */
	private String mCreateSource;

	/** the modify time of this User. */
	private Date mModifyTime;

	/** the source that modified this user. */
	private String mModifySource;

	/** the user's passwords, sorted so that the current password comes first. */
	private List mPasswords = null;

	/** has the user accepted the terms? */
	private boolean mAcceptedTerms = false;

	/** is this user deleted? */
	private boolean mDeleted = false;

	// FINALLY THE BIG STUFF
	/** a set of organizations that this user is allowed to view. */
	private Set mOrganizations = null;

	/** UI User preferences. */
	private Map mPreferences = null;

	/** privileges assigned directly to this user, apart from those
	 *  acquired through the user's roles. */
	private Set mUserPrivileges = null;

	/** roles that this user has. */
	private Set mRoles = null;

	/** a set of accessible orders */
	private Set mAccessibleOrders = null;

	/** the number of hours below which an account counts as expiring soon. */
	public static final int ACCOUNT_EXPIRING_SOON_HOURS = 144;

	/** the number of hours below which an account counts as expiring very soon. */
	public static final int ACCOUNT_EXPIRING_VERY_SOON_HOURS = 18;

	/** The demographic user properties. */
	private static final UserProperty [] DEMOGRAPHIC_PROPERTIES
					= { UserProperty.FirstName
					, UserProperty.MiddleName
					, UserProperty.LastName
					, UserProperty.Email
					, UserProperty.Telephone1
					, UserProperty.Telephone2
					, UserProperty.Title
					, UserProperty.Department
					, UserProperty.Address
					, UserProperty.RisId
					, UserProperty.AutoLinkId
					, UserProperty.EmployeeId
					, UserProperty.HospitalId };

	/**
	 * Creates a user with the given id and username.
	 *
	 * @param	userId		the database id of this user.
	 * @param	username	the username of the user.
	 */
	public User(int userId , String username)
	{
		mUserId = userId;
		setUsername(username);
	}

	/**
	 * Another constructor, used to create User objects which have not been
	 * created in a database.
	 *
	 * @param	username	the username of the user.
	 */
	public User(String username)
	{
		this(NEW_USER_ID, username);
	}

	/**
	 * Creates a user with no id and no username.
	 */
	public User()
	{
		this(NEW_USER_ID, null);
	}

	/**
	 * Copy constructor, used to create new user with new username and copy
	 * all other attributes from existing user.
	 *
	 * @param	user		template user from which to duplicate attributes.
	 * @param	username	username for new user.
	 */
	public User(User user, String username)
	{
		mUserId = user.mUserId;
		mUsername = username;

		//Copy all the basic items
		mAccountType = user.mAccountType;
		mExternalId = user.mExternalId;
		mSyrobexUser = user.mSyrobexUser;
		mState = user.mState;

		mFirstName = user.mFirstName;
		mMiddleName = user.mMiddleName;
		mLastName = user.mLastName;
		mEmail = user.mEmail;
		mTelephone1 = user.mTelephone1;
		mTelephone2 = user.mTelephone2;
		mTitle = user.mTitle;
		mDepartment = user.mDepartment;
		mAddress = user.mAddress;
		mRisId = user.mRisId;
		mAutoLinkId = user.mAutoLinkId;
		mEmployeeId = user.mEmployeeId;
		mHospitalId = user.mHospitalId;

		mSessionTimeout = user.mSessionTimeout;
		mPasswordLifetime = user.mPasswordLifetime;
		mAccountExpiry = user.mAccountExpiry;
		mGraceLoginsLeft = user.mGraceLoginsLeft;
		mFailedLogins = user.mFailedLogins;
		mAcceptedTerms = user.mAcceptedTerms;
		mDeleted = user.mDeleted;

		// Copy all the user collections
		mOrganizations = (user.mOrganizations == null) ? null : new HashSet(user.mOrganizations);
		mPreferences = (user.mPreferences == null) ? null : new HashMap(user.mPreferences);
		mUserPrivileges = (user.mUserPrivileges == null) ? null : new HashSet(user.mUserPrivileges);
		mRoles = (user.mRoles == null) ? null : new HashSet(user.mRoles);
		mAccessibleOrders = (user.mAccessibleOrders == null) ? null : new HashSet(user.mAccessibleOrders);

		mPasswords = (user.mPasswords == null) ? null : new ArrayList(user.mPasswords);
	}

	/**
	 * Initializes user in the "full user" state; i.e., with organizations, privileges,
	 * roles, password, and preferences loaded.
	 */
	public void initialize()
	{
		// Calling this on a loaded user discards its preferences, privileges, roles, organizations
		// and passwords, since each init call replaces the collection with an empty one.
		initPreferences();
		initPrivileges();
		initOrganizations();
		initPasswords();

		// Runs after the init calls and sets the defaults for a new account: 90-day password
		// lifetime and 5 grace logins. Any password added earlier kept the lifetime it was created
		// with.
		setPasswordLifetime(DEFAULT_PASSWORD_LIFETIME);
		setGraceLoginsLeft(INITIAL_GRACE_LOGINS);
	}

	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (! (o instanceof User))
		{
			return false;
		}

		User otherUser = (User)o;
		// Identity is id, username and the special flag only; demographic, state and collection
		// changes never affect equality. A user built with the no-argument constructor has a null
		// username and throws here.
		return ((mUserId == otherUser.mUserId) && mUsername.equals(otherUser.mUsername)
						&&(mSyrobexUser == otherUser.mSyrobexUser));
	}

	public int hashCode()
	{
		// Usernames that differ only in bits already set in the id can collide, but equal users
		// always hash alike because equals compares both fields; throws NullPointerException while
		// the username is null.
		return mUsername.hashCode() | mUserId;
	}

	/**
	 * Returns a collection containing the user properties for this object.
	 * @return The collection.
	 */
	public Collection getProperties()
	{
		return UserProperty.getProperties();
	}

	/**
	 * Returns the demographic properties for this class.
	 * @return the demographic properties as an array.
	 */
	public static UserProperty[] getDemographicProperties()
	{
		return DEMOGRAPHIC_PROPERTIES;
	}

	////// PROPERTIES //////

	/**
	 * Returns the database id of this user.
	 */
	public int getUserId()
	{
		return mUserId;
	}

	/**
	 * Returns the database id of this user.
	 * @see #getUserId()
	 */
	public int getId()
	{
		return mUserId;
	}

	/**
	 * Returns the username of this user.
	 */
	public String getUsername()
	{
		return mUsername;
	}

	/**
	 * Returns this user's account type; LOCAL or LDAP.
	 */
	public AccountType getAccountType()
	{
		return mAccountType;
	}

	/**
	 * Indicates if user is a local user rather than an LDAP user.
	 *
	 * @return		<code>true</code> if local user, <code>false</code> otherwise
	 */
	public boolean isLocalUser()
	{
		return mAccountType.equals(AccountType.LOCAL);
	}

	/**
	 * Indicates if user is an LDAP user rather than a local user.
	 *
	 * @return		<code>true</code> if LDAP user, <code>false</code> otherwise
	 */
	public boolean isLdapUser()
	{
		return mAccountType.equals(AccountType.LDAP);
	}

	/**
	 * Indicates if the special user flag is set for this user.
	 *
	 * @return		<code>true</code> if the flag is set, <code>false</code> otherwise.
	 */
	public boolean isSyrobexUser()
	{
		return mSyrobexUser;
	}

	/**
	 * Returns this user's external Id.
	 *
	 * @return		The external Id.
	 */
	public String getExternalId()
	{
		return mExternalId;
	}

	/**
	 * Returns the state of this user.
	 *
	 * @see			#isNormal()
	 * @see			#isPending()
	 * @see			#isLocked()
	 */
	public State getState()
	{
		return mState;
	}

	/**
	 * Returns the first name of this user.
	 */
	public String getFirstName()
	{
		return mFirstName;
	}

	/**
	 * Returns the middle name of this user.
	 */
	public String getMiddleName()
	{
		return mMiddleName;
	}

	/**
	 * Returns the last name of this user.
	 */
	public String getLastName()
	{
		return mLastName;
	}

	/**
	 * Returns a non-sortable presentation of this user as First and Last names followed by Username.
	 *
	 * @return		Straight-forward presentation of this user as
	 *              <i>FirstName LastName (Username)</i>, or just the username if no name is set.
	 */
	public String getUiString()
	{
		return getUiStringHelper(getFullName(false));
	}

	/**
	 * Returns a sortable presentation of this user as Last name, First name followed by Username.
	 *
	 * @return		Sortable alphabetical presentation of this user as
	 *              <i>LastName, FirstName (Username)</i>, or just the username if no name is set.
	 */
	public String getSortableUiString()
	{
		return getUiStringHelper(getSortableFullName(false));
	}

	private String getUiStringHelper(String fullName)
	{
		// Blank includes whitespace-only names, so a user with only spaces in the names shows as
		// the bare username.
		if (StringUtils.isBlank(fullName))
		{
			return mUsername;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(fullName);
		buffer.append(" (");
		buffer.append(mUsername);
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Returns the email address of the user.
	 */
	public String getEmail()
	{
		return mEmail;
	}

	/**
	 * Returns the user's telephone number #1.
	 */
	public String getTelephone1()
	{
		return mTelephone1;
	}

	/**
	 * Returns the user's telephone number #2.
	 */
	public String getTelephone2()
	{
		return mTelephone2;
	}

	/**
	 * Returns the user's title.
	 */
	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * Returns the user's department.
	 */
	public String getDepartment()
	{
		return mDepartment;
	}

	/**
	 * Returns the snail mail address of the user.
	 */
	public String getAddress()
	{
		return mAddress;
	}

	/**
	 * Returns the user's ris id.
	 */
	public String getRisId()
	{
		return mRisId;
	}

	/**
	 * Returns the user's autolink id.
	 */
	public String getAutoLinkId()
	{
		return mAutoLinkId;
	}

	/**
	 * Returns the user's employee id.
	 */
	public String getEmployeeId()
	{
		return mEmployeeId;
	}

	/**
	 * Returns the user's hospital id.
	 */
	public String getHospitalId()
	{
		return mHospitalId;
	}

	/**
	 * Returns the user's session timeout in seconds.
	 */
	public int getSessionTimeout()
	{
		return mSessionTimeout;
	}

	/**
	 * Returns the password lifetime specified in number of days;
	 * 0 = never expire
	 */
	public int getPasswordLifetime()
	{
		return mPasswordLifetime;
	}

	/**
	 * Returns the number of grace logins available to this user.
	 */
	public int getGraceLoginsLeft()
	{
		return mGraceLoginsLeft;
	}

	/**
	 * Returns the number of times this user has failed to login successfully.
	 */
	public int getFailedLogins()
	{
		return mFailedLogins;
	}

	/**
	 * Returns the number of times this user has failed to login successfully.
	 * Same as {@link #getFailedLogins()}; provided for symmetry.
	 *
	 * @see			#setNumberOfFailedLogins
	 */
	public int getNumberOfFailedLogins()
	{
		return getFailedLogins();
	}

	/**
	 * Returns the user's account expiration date.
	 */
	public Date getAccountExpiry()
	{
		return mAccountExpiry;
	}

	/**
	 * Indicates if this user has accepted the terms.
	 */
	public boolean hasAcceptedTerms()
	{
		return mAcceptedTerms;
	}

	public Date getModifyTime()
	{
		return mModifyTime;
	}

	public String getModifySource()
	{
		return mModifySource;
	}

	public Date getCreateTime()
	{
		return mCreateTime;
	}

	public String getCreateSource()
	{
		return mCreateSource;
	}

	/**
	 * Return the set of Organizations belonging to the user
	 * if it is loaded.
	 */
	public Set getOrganizations()
	{
		checkOrganizations();
		return Collections.unmodifiableSet(mOrganizations);
	}

	/**
	 * Returns true if the user has the specified organization,
	 * false otherwise.
	 */
	public boolean hasOrganization(String organizationName)
	{
		checkOrganizations();
		return mOrganizations.contains(organizationName);
	}

	/**
	 * Indicates whether this user is restricted to particular organizations.
	 *
	 * @return		<code>true</code> if there is one or more organizations in the set of
	 *              organizations associated with this user, <code>false</code>
	 * 				if there are no organizations in the set of organizations
	 *              associated with this user
	 */
	public boolean hasOrganizationRestrictions()
	{
		checkOrganizations();
		return !mOrganizations.isEmpty();
	}

	/**
	 * Indicates if specified password matches this user's current password.
	 * If this user has no password, this method returns false.
	 *
	 * @return		<code>true</code> if passwords match;
	 *				<code>false</code> if passwords do not match or
	 *                           user has no password
	 * @see			#setPassword
	 */
	public boolean passwordMatches(String password)
	{
		checkPasswords();
		if (mPasswords.isEmpty())
		{
			return false;
		}
		return ((Password)mPasswords.get(0)).passwordMatches(mUsername, password);
	}

	/**
	 * Returns passwords associated with this user.
	 */
	public List getPasswords()
	{
		checkPasswords();
		return Collections.unmodifiableList(mPasswords);
	}

	/**
	 * Indicates if user's current password has expired.
	 *
	 * @return		<code>true</code> if current password has expired;
	 *				<code>false</code> if password is current or
	 *                           user has no password
	 * @see			#isExpired
	 */
	public boolean isPasswordExpired()
	{
		checkPasswords();
		if (mPasswords.isEmpty())
		{
			return false;
		}
		return ((Password)mPasswords.get(0)).isExpired();
	}

	/**
	 * Returns the expiry date of the current password of this user.
	 */
	public Date getCurrentPasswordExpiry()
	{
		checkPasswords();
		// Like the other password readers, a full user with no password gives no expiry (null).
		if (mPasswords.isEmpty())
		{
			return null;
		}
		return ((Password)mPasswords.get(0)).getExpiryDate();
	}

	public Locale getLocale()
	{
		String localeString = getPreference( Preferences.LOCALE );
		if (localeString == null)
		{
			return null;
		}
		// The stored string is split into language, country and variant, matching the form that
		// setLocale writes, e.g. "en_US".
		String[] parts = localeString.split( "_", 3 );
		if (parts.length == 1)
		{
			return new Locale( parts[0] );
		}
		if (parts.length == 2)
		{
			return new Locale( parts[0], parts[1] );
		}
		return new Locale( parts[0], parts[1], parts[2] );
	}

	/**
	 * Returns the Map containing all UI preferences for this user.
	 */
	public Map getPreferences()
	{
		checkPreferences();
		return Collections.unmodifiableMap(mPreferences);
	}

	/**
	 * Returns the preference value associated with specified preference key.
	 * A convenience method for obtaining UI preference for this object.
	 *
	 * @param		key		the UI preference key (e.g., "homepage")
	 */
	public String getPreference(String key)
	{
		checkPreferences();
		// Values are cast to String, but setPreference accepts any Object, so a non-string value
		// throws ClassCastException here.
		return (String)mPreferences.get(key);
	}

	/**
	 * Returns the name of the search field associated with the first "one-click" search
	 * UI element.
	 *
	 * @see #getSearchField2()
	 */
	public String getSearchField1()
	{
		return getPreference(Preferences.SEARCHFIELD_1);
	}

	/**
	 * Returns the name of the search field associated with the second "one-click" search
	 * UI element.
	 *
	 * @see #getSearchField1()
	 */
	public String getSearchField2()
	{
		return getPreference(Preferences.SEARCHFIELD_2);
	}

	/**
	 * Indicates if user has the specified privilege.  Checks both privileges
	 * directly assigned to User as well as acquired from User's roles.
	 *
	 * @param		p		the privilege
	 * @return		<code>true</code> if the user has the privilege,
	 *				<code>false</code> otherwise
	 */
	public boolean hasPrivilege(Privilege p)
	{
		checkPrivileges();

		if (mUserPrivileges.contains(p))
		{
			return true;
		}
		return hasRolePrivilege(p);
	}

	private boolean hasRolePrivilege(Privilege p)
	{
		checkPrivileges();

		Iterator rolesItr = mRoles.iterator();
		while (rolesItr.hasNext())
		{
			Role role = (Role)rolesItr.next();
			if (role.hasPrivilege(p))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the set of privileges directly assigned to this user.
	 *
	 * @see			#getUserPrivileges
	 */
	public Set getInherentPrivileges()
	{
		checkPrivileges();
		return Collections.unmodifiableSet(mUserPrivileges);
	}

	/**
	 * Returns the set of privileges acquired from the user's roles.
	 *
	 * @see			#getUserPrivileges
	 */
	public Set getAcquiredPrivileges()
	{
		checkPrivileges();
		// Builds a fresh set from the current roles on every call, so later role changes are not
		// reflected in an earlier result.
		return Collections.unmodifiableSet(getRolePrivileges());
	}

	/**
	 * Returns the set of all privileges associated with this user,
	 * i.e., the union of the user's directly-assigned privileges with
	 * the set of privileges acquired from the user's roles.
	 *
	 * @see			#getUserPrivileges
	 */
	public Set getAllPrivileges()
	{
		checkPrivileges();
		// Starts from a copy, so the caller may modify the returned set without touching this
		// user.
		Set privileges = new HashSet(mUserPrivileges);
		privileges.addAll(getRolePrivileges());
		return privileges;
	}

	/**
	 * Returns the collection of privileges directly associated with this user
	 * (not including its associated roles).
	 *
	 * @return		The privileges that are directly associated with the user.
	 */
	public Collection getUserPrivileges()
	{
		return getInherentPrivileges();
	}

	private Set getRolePrivileges()
	{
		checkPrivileges();
		Set privileges = new HashSet();
		Iterator rolesItr = mRoles.iterator();
		while (rolesItr.hasNext())
		{
			Role role = (Role)rolesItr.next();
			privileges.addAll(role.getInherentPrivileges());
		}
		return privileges;
	}

	/**
	 * Gets the global privileges directly assigned to this user
	 * in the form of a bitmap.
	 */
	public int getUserGlobalPrivileges()
	{
		checkPrivileges();
		return PrivilegeSet.getInstance().getGlobalPrivilegeBitmap(mUserPrivileges);
	}

	/**
	 * Gets the image privileges directly assigned to this user
	 * in the form of a bitmap.
	 */
	public int getUserImagePrivileges()
	{
		checkPrivileges();
		return PrivilegeSet.getInstance().getImagePrivilegeBitmap(mUserPrivileges);
	}

	/**
	 * Gets the report privileges directly assigned to this user
	 * in the form of a bitmap.
	 */
	public int getUserReportPrivileges()
	{
		checkPrivileges();
		return PrivilegeSet.getInstance().getReportPrivilegeBitmap(mUserPrivileges);
	}

	/**
	 * Returns a copy of the set of accessible orders for the user
	 */
	public Set getAccessibleOrders()
	{
		checkAccessibleOrders();
		// Returns a copy, whereas getOrganizations and getPasswords return read-only views of the
		// live collections.
		return new HashSet(mAccessibleOrders);
	}

	/**
	 * Indicates if the user can access the order with the given order number
	 */
	public boolean isOrderAccessible(String accessionNumber)
	{
		checkAccessibleOrders();
		return mAccessibleOrders.contains(accessionNumber);
	}

	/**
	 * Returns <code>true</code> if the user state is normal,
	 * <code>false</code> otherwise.
	 */
	public boolean isNormal()
	{
		return (mState == State.NORMAL);
	}

	/**
	 * Returns <code>true</code> if the user state is pending,
	 * <code>false</code> otherwise.
	 */
	public boolean isPending()
	{
		return (mState == State.PENDING);
	}

	/**
	 * Returns <code>true</code> if the user state is locked,
	 * <code>false</code> otherwise.
	 */
	public boolean isLocked()
	{
		return (mState == State.LOCKED);
	}

	/**
	 * Indicates if this user is in deleted state.
	 *
	 * @return		<code>true</code> if this user is in deleted state, <code>false</code> otherwise
	 * @see			#setDeleted
	 */
	public boolean isDeleted()
	{
		return mDeleted;
	}

	/**
	 * Returns true if this user is new; i.e., it has no user id yet.
	 */
	public boolean isNew()
	{
		return (getUserId() == NEW_USER_ID);
	}

	/**
	 * Indicates if current datetime is later than account expiry datetime.
	 *
	 * @return		<code>true</code> if current datetime is later than account expiry datetime,
	 *              <code>false</code> if current datetime is not later than account
	 *				expiry datetime or account expiry datetime has not been set
	 */
	public boolean isExpired()
	{
		return (mAccountExpiry != null) && ((new Date()).after(mAccountExpiry));
	}

	/**
	 * Indicates if this user is valid; i.e., the user state is normal, the user is not expired,
	 * and the user has not been marked as deleted.
	 *
	 * @return		<code>true</code> if the user state is normal, the user is not expired,
	 *              and the user has not been marked as deleted; <code>false</code> if any
	 *				of the aforementioned criteria are not met
	 */
	public boolean isValid()
	{
		return isNormal() && !isExpired() && !isDeleted();
	}

	/**
	 * Returns a Collection of Role objects that this
	 * user belongs to.
	 */
	public Collection getRoles()
	{
		checkPrivileges();
		// Returns a copy of the set; the roles inside are the same objects this user holds.
		return new HashSet(this.mRoles);
	}

	/**
	 * Returns Role names that this user belongs to.
	 * @see #getRoles
	 *
	 * @return a collection containing role name strings,
	 * of type String.
	 */
	public Collection getRoleNames()
	{
		checkPrivileges();
		Collection roleNames = new ArrayList();
		Iterator itr = mRoles.iterator();
		while (itr.hasNext())
		{
			Role role = (Role)itr.next();
			roleNames.add(role.getRoleName());
		}
		return roleNames;
	}

	/**
	 * Returns true if this user has the specified role
	 * name, false otherwise.
	 */
	public boolean hasRole(String roleName)
	{
		checkPrivileges();
		Iterator itr = mRoles.iterator();
		while (itr.hasNext())
		{
			Role role = (Role)itr.next();
			// Throws NullPointerException for a role whose name is null.
			if (role.getRoleName().equals(roleName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if this user's set of roles has the specified role,
	 * false otherwise.
	 */
	public boolean hasRole(Role role)
	{
		checkPrivileges();
		return (mRoles.contains(role));
	}

	/*
	 * PROPERTY SETTERS
	 */

	/**
	 * Sets the database id of this user.  It is an error to call this
	 * method if the user id has already been set.
	 *
	 * @param		userId		the user id to assign to the user
	 */
	public void setUserId(int userId)
	{
		// The id can be set only once, moving from NEW_USER_ID (-1) to a non-negative value; the
		// two-argument constructor assigns directly and skips this check.
		if (mUserId != NEW_USER_ID)
		{
			throw new IllegalStateException("user id is already set");
		}
		if (userId < 0)
		{
			throw new IllegalArgumentException("invalid user id: " + userId);
		}
		mUserId = userId;
	}

	/**
	 * Sets the username of this user.  It is an error to call this
	 * method if the username has already been set.
	 *
	 * @param		username		the username to set for the user
	 */
	public void setUsername(String username)
	{
		// Write-once: a later call throws even with the same value. A null argument leaves the
		// username unset so it can still be set later.
		if (mUsername != null)
		{
			throw new IllegalStateException("username is already set");
		}

		if (username != null)
		{
			// Trimming means "  bob " is stored as "bob", which then drives equals, hashCode and
			// password matching.
			username = username.trim();
		}

		mUsername = username;
	}

	/**
	 * Sets this user's account type.
	 *
	 * @param		accountType		the account type of the user
	 */
	public void setAccountType(AccountType accountType)
	{
		mAccountType = accountType;
	}

	/**
	 * Sets the special user flag of this user.  Only local accounts may have it set.
	 *
	 * @param		interleradUser	<code>true</code> to set the flag;
	 *                              <code>false</code> to clear it
	 */
	public void setSyrobexUser(boolean interleradUser)
	{
		// Only the flag is checked against the account type; changing the account type to LDAP
		// afterwards leaves a set flag in place.
		if (interleradUser && !mAccountType.equals(AccountType.LOCAL))
		{
			throw new IllegalStateException("Cannot set syrobexUser true: accountType != local");
		}
		mSyrobexUser = interleradUser;
	}

	/**
	 * Sets this user's external id.
	 *
	 * @param		externalId		The external Id.
	 */
	public void setExternalId(String externalId)
	{
		mExternalId = externalId;
	}

	public void setState(State state)
	{
		mState = state;
	}

	/**
	 * Locks the account.
	 *
	 * @return		<code>true</code> if account was locked successfully as a result
	 *				of this call, <code>false</code> if account was not locked
	 *                   successfully (e.g., the account was already locked or
	 *						     was in deleted state)
	 * @see			#isNormal
	 * @see			#isPending
	 */
	public boolean lock()
	{
		// Only a normal, undeleted account can be locked; pending accounts return false.
		if (isNormal() && !isDeleted())
		{
			setState(State.LOCKED);
			return true;
		}

		return false;
	}

	/**
	 * Unlocks the account.
	 *
	 * @return		<code>true</code> if account was unlocked successfully as a result
	 *				of this call, <code>false</code> if account was not unlocked
	 *                   successfully (e.g., the account was not in the locked state)
	 * @see			#isLocked
	 */
	public boolean unlock()
	{
		if (isLocked() && !isDeleted())
		{
			setState(State.NORMAL);
			return true;
		}

		return false;
	}

	/**
	 * Deletes the account.
	 *
	 * @return		<code>true</code> if account was deleted successfully as a result
	 *				of this call, <code>false</code> if account was not deleted
	 *                   successfully (e.g., the account was already in deleted state)
	 * @see			#setDeleted
	 */
	public boolean delete()
	{
		if (!isDeleted())
		{
			setDeleted(true);
			return true;
		}

		return false;
	}

	/**
	 * Undelete the account.
	 *
	 * @return		<code>true</code> if account was undeleted successfully as a result
	 *				of this call, <code>false</code> if account was not undeleted
	 *                   successfully (e.g., the account was not in deleted state)
	 * @see			#setDeleted
	 */
	public boolean undelete()
	{
		// Pending accounts stay deleted; the state itself is left untouched either way.
		if (isDeleted() && !isPending())
		{
			setDeleted(false);
			return true;
		}

		return false;
	}

	public void setFirstName(String firstName)
	{
		mFirstName = firstName;
	}

	public void setMiddleName(String middleName)
	{
		mMiddleName = middleName;
	}

	public void setLastName(String lastName)
	{
		mLastName = lastName;
	}

	public void setEmail(String email)
	{
		mEmail = email;
	}

	public void setTelephone1(String telephone1)
	{
		mTelephone1 = telephone1;
	}

	public void setTelephone2(String telephone2)
	{
		mTelephone2 = telephone2;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setDepartment(String department)
	{
		mDepartment = department;
	}

	public void setAddress(String address)
	{
		mAddress = address;
	}

	/**
	 * Sets the ris id of the user.
	 *
	 * @param		risId		the RIS id of the user
	 */
	public void setRisId(String risId)
	{
		mRisId = risId;
	}

	/**
	 * Sets the autolink id of the user.
	 *
	 * @param		autoLinkId		the AutoLink id of the user
	 */
	public void setAutoLinkId(String autoLinkId)
	{
		mAutoLinkId = autoLinkId;
	}

	/**
	 * Sets the employee id of the user.
	 *
	 * @param		employeeId		the employee id of the user
	 */
	public void setEmployeeId(String employeeId)
	{
		mEmployeeId = employeeId;
	}

	/**
	 * Sets the hospital id of the user.
	 *
	 * @param		hospitalId		the hospital id of the user
	 */
	public void setHospitalId(String hospitalId)
	{
		mHospitalId = hospitalId;
	}

	/**
	 * Sets the user's session timeout value in seconds.
	 *
	 * @param		seconds		the number of seconds
	 */
	public void setSessionTimeout(int seconds)
	{
		mSessionTimeout = seconds;
	}

	/**
	 * Sets the number of grace logins that this user is allowed after the
	 * current password expires.
	 *
	 * @param graceLoginsLeft the number of grace logins to store for this user
	 */
	public void setGraceLoginsLeft(int graceLoginsLeft)
	{
		mGraceLoginsLeft = graceLoginsLeft;
	}

	public int decrementGraceLoginsLeft()
	{
		// Clamped at zero so repeated calls after the logins run out keep returning 0 instead of
		// going negative.
		mGraceLoginsLeft--;
		if (mGraceLoginsLeft < 0)
		{
			mGraceLoginsLeft = 0;
		}
		return mGraceLoginsLeft;
	}

	/**
	 * Sets the number of times this user has failed to login.
	 *
	 * @param failedLogins the number of failed logins
	 */
	public void setFailedLogins(int failedLogins)
	{
		mFailedLogins = failedLogins;
	}

	/**
	 * Sets the number of times this user has failed to login.
	 *
	 * @param numberOfFailedLogins the number of failed logins
	 *
	 * @see		#getNumberOfFailedLogins
	 */
	public void setNumberOfFailedLogins(int numberOfFailedLogins)
	{
		setFailedLogins(numberOfFailedLogins);
	}

	/**
	 * Sets this user in deleted state.  This does not remove the user;
	 * it only marks the user as deleted.
	 *
	 * @param		deleted		the state of the user - deleted or not
	 */
	public void setDeleted(boolean deleted)
	{
		mDeleted = deleted;
	}

	public void incrementFailedLogins()
	{
		mFailedLogins++;
	}

	public void setAcceptedTerms(boolean acceptedTerms)
	{
		mAcceptedTerms = acceptedTerms;
	}

	public void setModifyTime(Date modifyTime)
	{
		mModifyTime = modifyTime;
	}

	public void setModifySource(String modifySource)
	{
		mModifySource = modifySource;
	}

	public void setCreateTime(Date time)
	{
		mCreateTime = time;
	}

	public void setCreateSource(String source)
	{
		mCreateSource = source;
	}

	/**
	 * Sets the organizations that this user is associated with.
	 *
	 * @param		orgNames		the <code>Collection</code> of organizations names for this user
	 */
	public void setOrganizations(Collection orgNames)
	{
		// Copied so later changes to the caller's collection do not reach this user; a null
		// argument throws.
		mOrganizations = new HashSet(orgNames);
	}

	/**
	 * Adds an organization to this user's set of organizations.
	 *
	 * @param orgName the organization name to be added
	 */
	public void addOrganization(String orgName)
	{
		checkOrganizations();
		mOrganizations.add(orgName);
	}

	/**
	 * Removes the specified organization from this user's set of organizations.
	 *
	 * @param orgName the organization name to be removed
	 */
	public void removeOrganization(String orgName)
	{
		checkOrganizations();
		mOrganizations.remove(orgName);
	}

	public void initOrganizations()
	{
		mOrganizations = new HashSet();
	}

	public void initPreferences()
	{
		mPreferences = new HashMap();
	}

	/**
	 * Sets the UI preference specified by the key.  The value can either be a String or
	 * an Object.  If <code>null</code> is passed in for the value, then the preference
	 * is removed.
	 *
	 * @param		key		the preference key
	 * @param		value	the preference value
	 * @see			#setLocale
	 * @see			#setHomePage
	 */
	public void setPreference(String key, Object value)
	{
		checkPreferences();

		// A null value removes the key, so getPreference cannot tell a removed preference from one
		// never set.
		if (value == null)
		{
			mPreferences.remove(key);
		}
		else
		{
			mPreferences.put(key, value);
		}
	}

	/**
	 * Sets the UI preferences for this user.
	 *
	 * @param		userPreferences		the <code>Map</code> of UI preferences
	 */
	public void setPreferences(Map userPreferences)
	{
		checkPreferences();

		// Clear then putAll makes the map hold exactly the given entries; passing null throws
		// after the clear, leaving the preferences empty.
		mPreferences.clear();
		mPreferences.putAll(userPreferences);
	}

	public void setLocale(Locale locale)
	{
		String localeString = null;
		if (locale != null)
		{
			localeString = locale.toString();
		}
		setPreference(Preferences.LOCALE, localeString);
	}

	/**
	 * Sets the home page of this user.
	 *
	 * @param		homePage		the home page URL
	 */
	public void setHomePage(String homePage)
	{
		setPreference(Preferences.HOMEPAGE, homePage);
	}

	/**
	 * Sets the account expiration date of this user.
	 * @param		accountExpiry		the expiration date
	 */
	public void setAccountExpiry(Date accountExpiry)
	{
		mAccountExpiry = accountExpiry;
	}

	public void setPasswordLifetime(int passwordLifetime)
	{
		mPasswordLifetime = passwordLifetime;
	}

	public void initPasswords()
	{
		mPasswords = new ArrayList();
	}

	public void addPassword(Password password)
	{
		checkPasswords();
		mPasswords.add(password);

		// Re-sorting after every add keeps the current password at index 0, which passwordMatches,
		// isPasswordExpired, getCurrentPasswordExpiry and setCurrentPasswordLifetime all read.
		Collections.sort(mPasswords, Password.COMPARATOR);
	}

	/**
	 * Assigns a new password to this user, using the user's current
	 * password lifetime value.
	 *
	 * @param		password		the new password to assign to this user
	 */
	public void setPassword(String password)
	{
		checkPasswords();
		addPassword(new Password(mUsername, password, mPasswordLifetime));
	}

	/**
	 * Sets the lifetime of the current password for this user, if there is one.
	 *
	 * @param	lifetime		The password lifetime in days.
	 */
	public void setCurrentPasswordLifetime(int lifetime)
	{
		checkPasswords();

		if (mPasswords.isEmpty())
		{
			return;
		}
		((Password)mPasswords.get(0)).setLifetime(lifetime);
	}

	public void initPrivileges()
	{
		mUserPrivileges = new HashSet();
		mRoles = new HashSet();
	}

	/**
	 * Assigns a role to this user.  Also removes any user-specified privileges
	 * that the role contains.
	 */
	public void addRole(Role role)
	{
		checkPrivileges();

		mRoles.add(role);

		// release any explicitly-specified privileges from our
		// set of privileges
		Iterator iter = role.getInherentPrivileges().iterator();
		while (iter.hasNext())
		{
			mUserPrivileges.remove(iter.next());
		}
	}

	/**
	 * Removes a Role object from this user.
	 */
	public void removeRole(Role role)
	{
		checkPrivileges();
		// Direct privileges released when this role was added stay released, so the user can lose
		// them entirely.
		mRoles.remove(role);
	}

	public void setRoles(Collection roles)
	{
		checkPrivileges();

		// Clearing and re-adding through addRole applies the same pruning of direct privileges for
		// every role in the collection.
		mRoles.clear();
		Iterator iter = roles.iterator();
		while (iter.hasNext())
		{
			addRole((Role)iter.next());
		}
	}

	public void addPrivilege(Privilege priv)
	{
		checkPrivileges();

		if (priv == null)
		{
			throw new NullPointerException("null passed to User.addPrivilege()");
		}

		// The check uses the roles present now, so setRoles should run before setPrivileges; in
		// the other order, direct privileges are kept and only pruned as each role is added.
		Set rolePrivileges = getRolePrivileges();

		// don't add this privilege explicitly if it is already
		// acquired through a role
		if (rolePrivileges.contains(priv))
		{
			return;
		}
		mUserPrivileges.add(priv);
	}

	/**
	 * Removes a single privilege, if possible, from the user's
	 * collection of individually-assigned privileges.
	 */
	public void removePrivilege(Privilege priv)
	{
		checkPrivileges();

		// remove defined privilege if present
		mUserPrivileges.remove(priv);
	}

	/**
	 * Resets the user's collection of individually-assigned privileges.
	 */
	public void resetPrivileges()
	{
		checkPrivileges();

		mUserPrivileges.clear();
	}

	public void setPrivileges(Collection privileges)
	{
		checkPrivileges();

		// Each entry goes through addPrivilege, so entries already granted by a role are dropped
		// and a null entry throws NullPointerException part way through, leaving the set partly
		// filled.
		mUserPrivileges.clear();
		Iterator itr = privileges.iterator();
		while (itr.hasNext())
		{
			addPrivilege((Privilege)itr.next());
		}
	}

	/**
	 * Sets the accessible orders for this user.
	 *
	 * @param		orders		the collection containing order numbers (strings).
	 */
	public void setAccessibleOrders(Collection orders)
	{
		// Copied like the organizations; until this is called, the accessible-order methods throw.
		mAccessibleOrders = new HashSet(orders);
	}

	/**
	 * Returns whether this user is in basic user state or full user state.
	 * If any of the loadable components (organizations, privileges, roles,
	 * preferences, passwords) is not loaded, then this method returns <code>true</code>,
	 * meaning that this User is a "basic user".  Accessible orders are not considered.
	 *
	 * @return		<code>true</code> if basic user, <code>false</code> if user
	 *              is in full user state
	 */
	public boolean isBasicUser()
	{
		// Accessible orders are loaded separately, so a full user can still throw from
		// getAccessibleOrders and isOrderAccessible.
		return (mOrganizations == null
						|| mUserPrivileges == null
						|| mRoles == null
						|| mPreferences == null
						|| mPasswords == null);
	}

	private void checkOrganizations()
	{
		if (mOrganizations == null)
		{
			throw new IllegalStateException("user's set of organizations not initialized");
		}
	}

	private void checkPrivileges()
	{
		if (mUserPrivileges == null || mRoles == null)
		{
			throw new IllegalStateException("user privileges and/or roles not loaded yet");
		}
	}

	private void checkPreferences()
	{
		if (mPreferences == null)
		{
			throw new IllegalStateException("user preferences not loaded yet");
		}
	}

	private void checkAccessibleOrders()
	{
		if (mAccessibleOrders == null)
		{
			throw new IllegalStateException("set of accessible orders not loaded yet");
		}
	}

	private void checkPasswords()
	{
		if (mPasswords == null)
		{
			throw new IllegalStateException("list of user's passwords not loaded yet");
		}
	}

	/**
	 * Returns a string-based version of this User object.
	 */
	public String toString()
	{
		// The tag is built from id and username, e.g. "42/bob"; a new user shows as "-1/bob".
		return ToString.object(this, false, mUserId + "/" + mUsername);
	}

	public String dumpPrivileges()
	{
		StringBuffer b = new StringBuffer();
		// Reads the collections directly without the load checks, so a basic user throws
		// NullPointerException at the roles loop.
		b.append("username: ").append(mUsername).append(" (id ").append(mUserId).append(")\n");

		b.append("  user privileges = ").append(mUserPrivileges).append("\n");
		b.append("  user roles = ").append(mRoles).append("\n");

		Iterator iter = mRoles.iterator();
		while (iter.hasNext())
		{
			Role role = (Role)iter.next();
			Set rolePrivs = role.getInherentPrivileges();
			b.append("    role ").append(role).append(" privileges = ").append(rolePrivs).append("\n");
		}
		return b.toString();
	}

	/**
	 * Returns the basic attributes of the user.  NEVER call this method into
	 * a log file.
	 */
	public String dumpstr()
	{
		StringBuffer ret = new StringBuffer();

		ret.append( toString() + ":\n" );
		ret.append( "  mUserName=" + mUsername + "\n" );
		ret.append( "  mFirstName=" + mFirstName + "\n" );
		ret.append( "  mLastName=" + mLastName + "\n" );
		ret.append( "  mAddress=" + mAddress + "\n" );
		ret.append( "  mTelephone1=" + mTelephone1 + "\n" );
		ret.append( "  mTelephone2=" + mTelephone2 + "\n" );
		ret.append( "  mState=" + mState + "\n" );
		ret.append( "  inherent privileges:\n" );
		// Both loops run before any load check, so a basic user throws NullPointerException here.
		Iterator i = mUserPrivileges.iterator();
		while ( i.hasNext() )
		{
			ret.append( "    " + i.next() + "\n" );
		}
		ret.append( "  User roles:\n" );
		i = mRoles.iterator();
		while ( i.hasNext() )
		{
			ret.append( "    " + i.next() + "\n" );
		}
		ret.append( "  acquired privileges:\n" );
		i = getAcquiredPrivileges().iterator();
		while ( i.hasNext() )
		{
			ret.append( "    " + i.next() + "\n" );
		}
		ret.append( "  all privileges:\n" );
		i = getAllPrivileges().iterator();
		while ( i.hasNext() )
		{
			ret.append( "    " + i.next() + "\n" );
		}
		ret.append( "  mPreferences=" + mPreferences + "\n" );
		ret.append( "  mAccountExpirationDate=" + mAccountExpiry + "\n" );
		ret.append( "  mPasswordLifetime=" + mPasswordLifetime + "\n" );
		ret.append( "  mAddress=" + mAddress + "\n" );
		ret.append( "  mEmail=" + mEmail + "\n" );

		return ret.toString();
	}

	/**
	 * Returns first, optionally middle, and last names in combination, inserting single-space
	 * characters between names.  Empty names are skipped.  Leading and trailing whitespace is trimmed.
	 *
	 * @return		<i>FirstName MiddleName LastName</i> where whitespace strings are trimmed
	 */
	public String getFullName(boolean includeMiddleName)
	{
		String fullName = "";

		if (!StringCheck.isStringEmpty(mFirstName))
		{
			fullName += mFirstName;
		}

		if (includeMiddleName)
		{
			// Middle name is added only when included and non-empty; with no first name the
			// leading space is removed by the final trim.
			if (!StringCheck.isStringEmpty(mMiddleName))
			{
				fullName += " " + mMiddleName;
			}
		}

		if (!StringCheck.isStringEmpty(mLastName))
		{
			fullName += " " + mLastName;
		}

		// Trim removes the leading space left when the first name is empty, e.g. only a last name
		// of "Smith" gives "Smith".
		return fullName.trim();
	}

	public String getFullName()
	{
		return getFullName(true);
	}

	/**
	 * Returns last, first, and possibly middle name, without username.  Middle name is added only
	 * if requested and present. Leading and trailing whitespace is trimmed from all of the names.
	 *
	 * @return		<i>LastName, FirstName MiddleName</i> where whitespace is trimmed or empty string if all name elements are null
	 */
	public String getSortableFullName(boolean includeMiddleName)
	{
		StringBuffer fullName = new StringBuffer();

		// Names are trimmed here, unlike getFullName, which keeps inner whitespace of each name as
		// given.
		String lastName = StringUtils.trimToEmpty(mLastName);
		fullName.append(lastName);

		String firstName = StringUtils.trimToEmpty(mFirstName);
		if (!StringUtils.isEmpty(firstName))
		{
			if (!StringUtils.isEmpty(lastName))
			{
				fullName.append(", ");
			}
			fullName.append(firstName);
		}

		String middleName = StringUtils.trimToEmpty(mMiddleName);

		if (includeMiddleName)
		{
			if (!StringUtils.isEmpty(middleName))
			{
				if (!StringUtils.isEmpty(firstName))
				{
					fullName.append(" ");
				}
				else if (!StringUtils.isEmpty(lastName))
				{
					fullName.append(", ");
				}

				fullName.append(middleName);
			}
		}

		return fullName.toString();
	}

	public String getSortableFullName()
	{
		return getSortableFullName(true);
	}

	public static class State extends org.apache.commons.lang.enums.Enum
	{
		public static State NORMAL = new State("normal");
		public static State PENDING = new State("pending");
		public static State LOCKED = new State("locked");

		public static State getState(String name)
		{
			// Returns null for an unknown name, as the commons-lang Enum lookup does.
			return (State) getEnum(State.class, name);
		}

		private State(String name)
		{
			super(name);
		}
	}

	public static class AccountType extends org.apache.commons.lang.enums.Enum
	{
		public static AccountType LOCAL = new AccountType("local");
		public static AccountType LDAP = new AccountType("ldap");

		public static AccountType getAccountType(String name)
		{
			// Returns null for an unknown name, so callers must handle a missing account type.
			return (AccountType) getEnum(AccountType.class, name);
		}

		private AccountType(String name)
		{
			super(name);
		}
	}

	/**
	 * Returns true if the user account expires in more than zero and fewer than
	 * {@link #ACCOUNT_EXPIRING_SOON_HOURS} whole hours; otherwise false.
	 *
	 * @return True or False.
	 */
	public boolean isAccountExpiring()
	{
		return isAccountExpiring(mAccountExpiry);
	}

	/**
	 * Returns true if the account expires in more than zero and fewer than
	 * {@link #ACCOUNT_EXPIRING_SOON_HOURS} whole hours; otherwise false.
	 * An undefined expiration date gives false.
	 *
	 * @param accountExpiry The account expiration datetime.
	 * @return True or False.
	 */
	public static boolean isAccountExpiring(Date accountExpiry)
	{
		return isAccountExpiring(accountExpiry, ACCOUNT_EXPIRING_SOON_HOURS);
	}

	/**
	 * Returns true if the user account expires in more than zero and fewer than
	 * {@link #ACCOUNT_EXPIRING_VERY_SOON_HOURS} whole hours; otherwise false.
	 *
	 * @return True or False.
	 */
	public boolean isAccountExpiringVerySoon()
	{
		return isAccountExpiringVerySoon(mAccountExpiry);
	}

	/**
	 * Returns true if the account expires in more than zero and fewer than
	 * {@link #ACCOUNT_EXPIRING_VERY_SOON_HOURS} whole hours; otherwise false.
	 * An undefined expiration date gives false.
	 *
	 * @param accountExpiry The account expiration datetime.
	 * @return True or False.
	 */
	public static boolean isAccountExpiringVerySoon(Date accountExpiry)
	{
		return isAccountExpiring(accountExpiry, ACCOUNT_EXPIRING_VERY_SOON_HOURS);
	}

	private static boolean isAccountExpiring(Date accountExpiry, int numHours)
	{
		boolean ret = false;
		long expiringInHours = getAccountExpiryInHours(accountExpiry);

		// Strictly between 0 and numHours: with 144 an expiry 143 hours 59 minutes away gives 143
		// and is true, exactly 144 hours gives false, and a null date gives -1 and false.
		if ((expiringInHours > 0) && (expiringInHours < numHours))
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Get number of whole hours until the account expires.
	 *
	 * @param accountExpiry The account expiration datetime.
	 * @return The number of hours, or -1 if no expiration datetime is given.
	 */
	public static long getAccountExpiryInHours(Date accountExpiry)
	{
		long ret = -1;

		if (accountExpiry != null)
		{
			Date now = new Date();

			// get time in milliseconds...
			long nowMs = now.getTime();
			long expiryMs = accountExpiry.getTime();

			// difference in milliseconds...
			long diffMs = (expiryMs - nowMs);

			// convert to hours...
			long msPerHour = 1000 * 60 * 60;
			// Integer division truncates toward zero: 90 minutes ahead gives 1, 59 minutes ahead
			// gives 0, and 59 minutes past also gives 0, so anything within an hour either side
			// counts as not expiring.
			ret = diffMs / msPerHour;
		}
		return ret;
	}

	/**
	 * This comparator compares users based on their sortable UI strings.
	 * @see Comparator
	 * @see String
	 */
	public static final class NameComparator implements Comparator
	{
		/**
		 * Compare two users based on their sortable UI strings.
		 *
		 * @param a The first user.
		 * @param b The second user.
		 * @return The relative ordering of the names.
		 */
		public int compare(Object a, Object b)
		{
			User userA = (User) a;
			User userB = (User) b;
			// Compares the sortable display strings, so users with no names sort by username; a
			// null username makes this throw.
			return userA.getSortableUiString().compareTo(userB.getSortableUiString());
		}
	}

	/**
	 * User preference keys.
	 */
	public static class Preferences
	{
		public static final String LOCALE = "locale";
		public static final String HOMEPAGE = "homepage";
		public static final String SEARCHFIELD_1 = "search-field-1";
		public static final String SEARCHFIELD_2 = "search-field-2";

		/** The menu manual study validation property name. */
		public static final String MENU_MANUAL_STUDY_VALIDATION = "menu-validation";

		/** The menu pacs status property name. */
		public static final String MENU_PACS_STATUS = "menu-status";

		/** The menu pacs configuration property name. */
		public static final String MENU_PACS_CONFIGURATION = "menu-configuration";

		/** The menu reporting property name. */
		public static final String MENU_REPORTING = "menu-reporting";

		/** The menu teaching file property name. */
		public static final String MENU_TEACHING_FILE = "menu-teaching-files";
	}
}
