/*
 * Maps profile identifiers to the template identifiers that back them, and rejects a pair whose
 * application context or category differ. A profile may be stored with a null template. Lookups,
 * the category filter and equality all work from this single map.
 */
package com.syrobex.datamodels.userprofile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class maps <code>ProfileIdentifier</code> objects to their backing
 * <code>RoamingTemplateIdentifier</code> objects.
 */
public class ProfileIdentifierCollection {
	
	/**
	 * Keys rely on ProfileIdentifier value equality, so putting an equal identifier replaces the
	 * earlier template.
	 */
	private Map mProfileTemplateIdentifierMap = new HashMap();
	
	public void put(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier templateIdentifier) {
		
		validateIdentifiers(profileIdentifier, templateIdentifier);
		mProfileTemplateIdentifierMap.put(profileIdentifier, templateIdentifier);
	}
	
	public boolean containsTemplateIdentifier(RoamingTemplateIdentifier templateIdentifier){	
		// Scans every value, so the cost grows with the number of profiles.
		return mProfileTemplateIdentifierMap.containsValue(templateIdentifier);
	}
	
	public boolean containsProfileIdentifier(ProfileIdentifier profileIdentifier){	
		return mProfileTemplateIdentifierMap.containsKey(profileIdentifier);
	}
	
	public Set getProfileIdentifiers(){
		// Returns a copy, so callers can change the set without touching the map.
		Set out = new HashSet();
		out.addAll(mProfileTemplateIdentifierMap.keySet());
		return out;
	}
	
	public RoamingTemplateIdentifier getBackingTemplateIdentifier(ProfileIdentifier profileIdentifier){
		
		return (RoamingTemplateIdentifier) mProfileTemplateIdentifierMap.get(profileIdentifier);
	}

	public ProfileIdentifierCollection filterByCategory(Category category){
		ProfileIdentifierCollection out = new ProfileIdentifierCollection();
		
		// Iterates over a copied key set and re-adds matches through put, so the same pair
		// validation applies to the filtered result.
		for (Iterator it = getProfileIdentifiers().iterator(); it.hasNext();) {
			ProfileIdentifier profileIdentifier = (ProfileIdentifier) it.next();
			if (profileIdentifier.getCategory().equals(category)) {
				out.put(profileIdentifier, getBackingTemplateIdentifier(profileIdentifier));
			}
		}
		return out;
		
	}
	
	private void validateIdentifiers(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier templateIdentifier) {
		if (profileIdentifier == null) {
			throw new IllegalArgumentException("Invalid pair: profileIdentifier cannot be null");
		}

		// When the template is null, the context and category checks are skipped.
		if (templateIdentifier == null){
			// a missing templateIdentifier is allowed and not validated
			return;
		}
		 
		// For example, a profile in context A paired with a template in context B is rejected
		// before any category check.
		if (!(profileIdentifier.getApplicationContext().equals(templateIdentifier.getApplicationContext()))){
			throw new IllegalArgumentException("Invalid pair: applicationContexts don't match " +
										"(" + profileIdentifier.getApplicationContext()
											+ ", " 
											+ templateIdentifier.getApplicationContext() + ")");
		}
		
		if (!(profileIdentifier.getCategory().equals(templateIdentifier.getCategory()))){
			throw new IllegalArgumentException("Invalid pair: categories don't match " +
										"(" + profileIdentifier.getCategory()
											+ ", " 
											+ templateIdentifier.getCategory() + ")");
		}
		
	}


	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Derived entirely from the map, which matches equals, where two collections are equal
		// when they hold the same pairs.
		result = prime * result + ((this.mProfileTemplateIdentifierMap == null) ? 0 : this.mProfileTemplateIdentifierMap.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ProfileIdentifierCollection other = (ProfileIdentifierCollection) obj;
		if (this.mProfileTemplateIdentifierMap == null) {
			if (other.mProfileTemplateIdentifierMap != null)
				return false;
		} else if (!this.mProfileTemplateIdentifierMap.equals(other.mProfileTemplateIdentifierMap))
			return false;
		return true;
	}

}
