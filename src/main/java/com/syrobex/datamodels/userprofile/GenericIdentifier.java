/*
 * Abstract value type for identifiers, combining a name, a category and an application context in
 * final fields. Equality and hashing cover all three fields, allow null in each, and require the
 * exact same runtime class.
 */
package com.syrobex.datamodels.userprofile;

/**
 * This class represents an immutable identifier for an object.
 */
abstract class GenericIdentifier {
	
	/**
	 * Protected so subclasses can expose the name under their own accessor.
	 */
	protected final String mName;
	private final Category mCategory;
	private final ApplicationContext mApplicationContext;
	
	public GenericIdentifier(final String name, final Category category, final ApplicationContext applicationContext) {
		this.mName = name;
		this.mCategory = category;
		this.mApplicationContext = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return this.mApplicationContext;
	}

	public Category getCategory() {
		return this.mCategory;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses 0 for each null field, so an identifier with all fields null still hashes without
		// error.
		result = prime * result + ((this.mApplicationContext == null) ? 0 : this.mApplicationContext.hashCode());
		result = prime * result + ((this.mCategory == null) ? 0 : this.mCategory.hashCode());
		result = prime * result + ((this.mName == null) ? 0 : this.mName.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means two different subclasses with the same fields are never
		// equal.
		if (getClass() != obj.getClass())
			return false;
		final GenericIdentifier other = (GenericIdentifier) obj;
		if (this.mApplicationContext == null) {
			if (other.mApplicationContext != null)
				return false;
		} else if (!this.mApplicationContext.equals(other.mApplicationContext))
			return false;
		if (this.mCategory == null) {
			if (other.mCategory != null)
				return false;
		} else if (!this.mCategory.equals(other.mCategory))
			return false;
		if (this.mName == null) {
			if (other.mName != null)
				return false;
		} else if (!this.mName.equals(other.mName))
			return false;
		return true;
	}
	
}
