package com.syrobex.datamodels.dicom.print;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The DICOM printers and print protocols that the user has set up.
 */
public class DicomPrintRepository extends MapDataModel {

    public final static ModelProperty Printers = new ModelProperty(List.class, "Printers", "Printers");
    public final static ModelProperty Protocols = new ModelProperty(List.class, "Protocols", "Print Protocols");

    /**
     * The same list for every instance; unmodifiable, so no caller can add properties to it.
     */
    private final static List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] { Printers, Protocols }));

    public DicomPrintRepository() {
        this(new ArrayList(), new ArrayList());
    }

    /**
     * @param printers the {@link Printer}s
     * @param protocols the {@link PrintProtocol}s
     */
    public DicomPrintRepository(List printers, List protocols) {
        // Copies, so later changes to the caller's lists do not reach the repository; a null list
        // throws NullPointerException here.
        setProperty(Printers, new ArrayList(printers));
        setProperty(Protocols, new ArrayList(protocols));
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    /**
     * @return the {@link Printer}s
     */
    public List getPrinters() {
        // Read-only view on the stored list, not a copy.
        return Collections.unmodifiableList((List) getProperty(Printers));
    }

    /**
     * @return all {@link PrintProtocol}s
     */
    public List getProtocols() {
        return Collections.unmodifiableList((List) getProperty(Protocols));
    }

    /**
     * @return the protocols whose values the configuration accepts, in the order they were set up
     */
    public List getProtocols(PrinterConfiguration configuration) {
        // A new modifiable list, unlike getProtocols(); empty when no protocol fits.
        List result = new ArrayList();
        for (Iterator i = getProtocols().iterator(); i.hasNext();) {
            PrintProtocol protocol = (PrintProtocol) i.next();
            // configuration is used only inside the loop, so null throws only when there is at
            // least one protocol.
            if (configuration.isValid(protocol)) {
                result.add(protocol);
            }
        }
        return result;
    }

    /**
     * The repository used before the user has set up any printer: one printer on this machine with
     * the master configuration, and that configuration's default protocol.
     */
    public static DicomPrintRepository createSampleRepository() {
        PrinterConfiguration configuration = PrinterConfiguration.getMasterPrinterConfiguration();
        Printer printer = new Printer();
        printer.setName("Sample Printer");
        printer.setAeTitle("PRINTSCP");
        printer.setHost("localhost");
        // 104 is the well-known DICOM port.
        printer.setPort(104);
        printer.setConfiguration(configuration);
        PrintProtocol protocol = new PrintProtocol(configuration.getDefaultProtocol());
        protocol.setName("Default");
        // singletonList is immutable, but the constructor copies both lists into ArrayLists.
        return new DicomPrintRepository(Collections.singletonList(printer), Collections.singletonList(protocol));
    }
}
