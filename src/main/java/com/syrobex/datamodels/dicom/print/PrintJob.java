/*
 * Bundles what one print request needs in a property map: the target printer, the print protocol,
 * the image source and the calling AE title. From these it derives the DICOM connection
 * parameters, the printer's configuration and the collate flag. Getters only read stored
 * properties, so the printer and protocol must be set before getConfiguration,
 * getConnectionParameters or collate is called, because those methods dereference them.
 */
package com.syrobex.datamodels.dicom.print;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import ZentaLia.Print.DicomPrintImageProvider;
import ZentaLia.Services.DicomConnectionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PrintJob extends MapDataModel {
	
	/**
	 * In the class literal and in casts, Printer names the type; as an expression inside this
	 * class it names this field.
	 */
	public final static ModelProperty Printer = new ModelProperty( Printer.class, "Printer","Printer");
	public final static ModelProperty Protocol = new ModelProperty(PrintProtocol.class, "Protocol", "Print Protocol");
	public final static ModelProperty ImageProvider = new ModelProperty(DicomPrintImageProvider.class, "ImageProvider", "Image Provider");
	public static final ModelProperty AeTitle = new ModelProperty(String.class, "AeTitle", "AE Title");
	/**
	 * Returned by getProperties, so these four are the keys this model exposes.
	 */
	public final static List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { Printer, Protocol, ImageProvider, AeTitle}));

	public Object getProperty(ModelProperty property) throws IllegalArgumentException {
		return super.getProperty(property);
	}
	
	public Collection getProperties() {
		return PROPERTIES;
	}

	public void setImageProvider(DicomPrintImageProvider imageProvider) {
		setProperty(ImageProvider, imageProvider);
	}

	public void setProtocol(PrintProtocol protocol) {
		setProperty(Protocol, protocol);
	}

	public void setPrinter(Printer printer) {
		setProperty(Printer, printer);
	}

	public Printer getPrinter() {
		return (Printer) getProperty(Printer);
	}

	public PrintProtocol getProtocol() {
		return (PrintProtocol) getProperty(Protocol);
	}

	public PrinterConfiguration getConfiguration() {
		return getPrinter().getConfiguration();
	}

	public void setCallingAeTitle(String aeTitle) {
		setProperty(AeTitle, aeTitle);
	}

	public String getCallingAeTitle() {
		return (String) getProperty(AeTitle);
	}
	
	public DicomPrintImageProvider getImageProvider() {
		return (DicomPrintImageProvider)getProperty(ImageProvider);
	}

	/**
	 * Host, port and called AE title come from the printer, while the calling AE title comes from
	 * this job.
	 */
	public DicomConnectionParameters getConnectionParameters() {
		Printer printer = getPrinter();
		return new DicomConnectionParameters(printer.getHost(), printer.getPort(), printer.getAeTitle(), getCallingAeTitle());
	}

	/**
	 * Delegates to the protocol, which unboxes its stored Collate flag.
	 */
	public boolean collate() {
		return getProtocol().collate();
	}
	
}
