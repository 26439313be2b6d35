/*
 * Identifies a profile by profile name, user name, category and application context. equals and
 * hashCode extend the inherited ones to include the user name.
 */
package com.syrobex.datamodels.userprofile;

/**
 * This class represents the immutable identifier for a roaming profile.
 */
public class ProfileIdentifier extends GenericIdentifier{

	private final String mUserName;
	
	public ProfileIdentifier(String profileName, String userName, Category category, ApplicationContext applicationContext) {
		super(profileName, category, applicationContext);
		this.mUserName = userName;
	}
	
	public String getUserName() {
		return this.mUserName;
	}

	public String getProfileName() {
		return this.mName;
	}
	
	public ProfileIdentifier changeName(String newName) {
		// Returns a new identifier and leaves this one unchanged; only the profile name differs.
		return new ProfileIdentifier(newName, mUserName, getCategory(), getApplicationContext());
	}
	
	public String toString(){
		return "[ProfileIdentifier " + getProfileName() + ", " 
									  + getUserName() + ", " 
									  + getCategory() + ", " 
									  + getApplicationContext() + "]";
	}

	public int hashCode() {
		final int prime = 31;
		// Starts from the inherited hash so that name, category, context and user name all
		// contribute.
		int result = super.hashCode();
		result = prime * result + ((this.mUserName == null) ? 0 : this.mUserName.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check already rejects null and different classes, so the cast below
		// cannot fail.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ProfileIdentifier other = (ProfileIdentifier) obj;
		if (this.mUserName == null) {
			if (other.mUserName != null)
				return false;
		} else if (!this.mUserName.equals(other.mUserName))
			return false;
		return true;
	}
}
