package com.syrobex.datamodels.userprofile;

import org.apache.commons.lang.enums.Enum;

/**
 * This class is our ``enum'' for the set of profile categories.
 */
public class Category extends Enum {
	
	private Category(String name){
		super(name);
	}
	
	/**
	 * Unknown names are accepted and registered as new categories rather than rejected.
	 */
	public static Category getCategoryByName(String name){
		Category category = (Category) Enum.getEnum(Category.class, name);
		if (category == null) {
                category = new Category(name);
        }
		return category;
	}
}
