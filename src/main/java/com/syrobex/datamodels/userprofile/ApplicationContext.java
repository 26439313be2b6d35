/*
 * Typed enumeration of application contexts based on the commons-lang Enum, with a lookup that
 * creates and registers an unknown name on first use instead of returning null.
 */
package com.syrobex.datamodels.userprofile;

import org.apache.commons.lang.enums.Enum;

/**
 * This class is our ``enum'' for application contexts.
 */
public class ApplicationContext extends Enum {
	
	private ApplicationContext(String name){
		super(name);
	}
	
	public static ApplicationContext getApplicationContextByName(String name){
		ApplicationContext applicationContext = (ApplicationContext) Enum.getEnum(ApplicationContext.class, name); 
		if (applicationContext == null) {
			// The commons-lang Enum constructor registers the new instance, so later lookups by
			// the same name return this same object.
			applicationContext = new ApplicationContext(name);
		}
		return applicationContext;
	}
}
