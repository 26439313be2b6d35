/*
 * Holds a printer's name, AE title, host, port and configuration as plain fields, and rebuilds a
 * Printer from them through its setters.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

/**
 * Serialized form of a Printer: name, AE title, host, port and configuration.
 */
public class PrinterTransferObject1 {
    /**
     * Values that an object made by the no-argument constructor keeps until its fields are set:
     * empty strings, port 0 and a null configuration.
     */
    private String mName = "";
    private String mAeTitle = "";
    private String mHost = "";
    private int mPort = 0;
    private PrinterConfiguration mConfiguration = null;

    public PrinterTransferObject1() {
    }

    public PrinterTransferObject1(Printer printer) {
        this.mName = printer.getName();
        this.mAeTitle = printer.getAeTitle();
        this.mHost = printer.getHost();
        // The port travels as an int, so an object never filled rebuilds a printer on port 0.
        this.mPort = printer.getPort();
        this.mConfiguration = printer.getConfiguration();
    }

    public Printer readResolve() {
        Printer printer = new Printer();
        printer.setName(mName);
        printer.setAeTitle(mAeTitle);
        printer.setHost(mHost);
        printer.setPort(mPort);
        // A printer saved without a configuration stays without one.
        if (mConfiguration != null) {
            printer.setConfiguration(mConfiguration);
        }
        return printer;
    }
}
