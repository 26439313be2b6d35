package com.syrobex.datamodels.userprofile;

import java.util.Map;

/**
 * This class represents the base storage entity for the Roaming Profile system: a keyed model with an identifier and a revision ID.
 */
public class RoamingTemplate extends AbstractProfileModel {
	
	/**
	 * Creates a roaming template with no backing map.
	 * @param identifier the identifier
	 */
	public RoamingTemplate(RoamingTemplateIdentifier identifier){
		// Delegates with a null map and revision 0.
		this(identifier, null);
	}
	
	/**
	 * Creates a roaming template with the given backing map and revision ID 0.
	 * @param identifier the identifier
	 * @param backingMap the backing map
	 */
	public RoamingTemplate(RoamingTemplateIdentifier identifier, Map backingMap){
		this(identifier, backingMap, 0);
	}
	
	/**
	 * Creates a roaming template with the given backing map and revision ID.
	 * @param identifier  the identifier
	 * @param backingMap  the backing map
	 * @param revisionId  the revision ID
	 */
	public RoamingTemplate(RoamingTemplateIdentifier identifier, Map backingMap, long revisionId){
		super(identifier, backingMap, revisionId);
	}
	
	/**
	 * Clone Constructor
	 * @param other  a RoamingTemplate to clone
	 */
	public RoamingTemplate(RoamingTemplate other){
		super(other);
	}
	
	/**
	 * Get RoamingTemplateIdentifier 
	 * @return RoamingTemplateIdentifier
	 */
	public RoamingTemplateIdentifier getRoamingTemplateIdentifier() {
		return (RoamingTemplateIdentifier) this.mGenericIdentifier;
	}
	
	/**
	 * toString
	 * @return String representation of the RoamingTemplate
	 */
	public String toString() {
		// The revision and key count come from the superclass.
		return "RoamingTemplate [" + getRoamingTemplateIdentifier() + "], revision: " + getProfileRevisionId() + " contains " + size() + " keys.";
	}


}
