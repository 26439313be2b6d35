/*
 * Describes a DICOM print destination as a property map: display name, called AE title, host, port
 * and a PrinterConfiguration. The constructor fills in name, AE title, host and port, so their
 * getters return values from the start. The configuration stays unset until setConfiguration is
 * called, and getDefaultProtocol reaches through it.
 */
package com.syrobex.datamodels.dicom.print;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Printer extends MapDataModel {
	
	public final static ModelProperty Name = new ModelProperty(String.class, "Name", "Printer Name");
	public final static ModelProperty AeTitle = new ModelProperty(String.class, "AeTitle", "AE Title");
	public final static ModelProperty Host = new ModelProperty(String.class, "Host", "Host");
	public final static ModelProperty Port = new ModelProperty(Integer.class, "Port", "Port");
	public final static ModelProperty Configuration = new ModelProperty(PrinterConfiguration.class, "Configuration", "Printer Configuration");
	/**
	 * Returned by getProperties as the keys of this model.
	 */
	private final static List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { Name, AeTitle, Host, Port, Configuration}));

	/**
	 * Seeding these four lets getPort unbox without a null check and lets toString print something
	 * for each field.
	 */
	public Printer() {
		setProperty(Name, "");
		setProperty(AeTitle, "");
		setProperty(Host, "");
		setProperty(Port, new Integer(0));
	}

	public Collection getProperties() {
		return PROPERTIES;
	}
	
	public void setName(String name) {
		setProperty(Name, name);
	}

	public void setAeTitle(String aeTitle) {
		setProperty(AeTitle, aeTitle);
	}

	public void setHost(String host) {
		setProperty(Host, host);
	}

	public void setPort(int port) {
		setProperty(Port, new Integer(port));
	}
	
	public void setConfiguration(PrinterConfiguration configuration) {
		setProperty(Configuration, configuration);
	}
	
	public String getName(){
		return (String)getProperty(Name);
	}

	public String getAeTitle() {
		return (String) getProperty(AeTitle);
	}

	public String getHost() {
		return (String) getProperty(Host);
	}

	/**
	 * Unboxes the stored Integer; the constructor's 0 guarantees a value until a caller stores
	 * something else.
	 */
	public int getPort() {
		return ((Integer) getProperty(Port)).intValue();
	}
	
	public PrinterConfiguration getConfiguration(){
		return (PrinterConfiguration) getProperty(Configuration);
	}
	
	/**
	 * Reads the configuration's held default protocol, so a configuration must be set first.
	 */
	public PrintProtocol getDefaultProtocol() {
		return getConfiguration().getDefaultProtocol();
	}

	public String toString() {
		// Formats as name (aeTitle host:port); a freshly built printer gives " ( :0)".
		return new StringBuffer().append(getName()).append(" (").append(getAeTitle()).append(" ").append(getHost()).append(":").append(getPort()).append(")").toString();
	}
}
