/*
 * Keeps the print composer's choices as observable properties and chains them together through the
 * listeners the constructor registers. Setting the printer runs printerChanged, which sets the
 * configuration, rebuilds the compatible protocols and picks a protocol. Setting the protocol runs
 * protocolChanged, which copies that protocol's values into the single working protocol. An edit
 * to the working protocol runs workingProtocolEdited, which switches the selection to the custom
 * marker. The loadingProtocol flag keeps the copy in protocolChanged from being taken as such an
 * edit.
 */
package Viewer.DicomPrint.Composer;

import DataModels.DataModelBuilder;
import DataModels.MapDataModel;
import DataModels.ModelProperty;

import MelvaVo.DicomPrintRepositoryStore;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The choices of the print composer: the printer, its configuration, the protocols it accepts and
 * the selected protocol. The film is laid out from the working protocol, a copy of the selected
 * protocol that the user may change; once changed, the selection shows the "Custom" protocol
 * until the changes are saved as a new protocol or written over the protocol they came from.
 */
public class PrintComposerModel extends MapDataModel {
    public static final ModelProperty CurrentPrinter = new ModelProperty(Printer.class, "CurrentPrinter", "Printer");
    public static final ModelProperty CurrentPrinterConfiguration = new ModelProperty(PrinterConfiguration.class, "CurrentPrinterConfiguration", "Printer Configuration");
    public static final ModelProperty CurrentProtocol = new ModelProperty(PrintProtocol.class, "CurrentProtocol", "Protocol");
    /**
     * The last selected protocol other than the custom marker; it is the source of values that
     * edits are compared against and the target that overwriting writes to.
     */
    public static final ModelProperty LastNonCustomProtocol = new ModelProperty(PrintProtocol.class, "LastNonCustomProtocol", "Last Protocol");
    public static final ModelProperty AvailablePrinters = new ModelProperty(List.class, "AvailablePrinters", "Available Printers");
    public static final ModelProperty CompatibleProtocols = new ModelProperty(List.class, "CompatibleProtocols", "Compatible Protocols");
    public static final ModelProperty AllowTrueSizePrinting = new ModelProperty(Boolean.class, "AllowTrueSizePrinting", "Allow True Size Printing");
    /**
     * True only while the custom marker is selected, as set by protocolChanged.
     */
    public static final ModelProperty OverwriteProtocolButtonEnabled = new ModelProperty(Boolean.class, "OverwriteProtocolButtonEnabled", "Update Protocol");
    public static final ModelProperty RemoveProtocolButtonEnabled = new ModelProperty(Boolean.class, "RemoveProtocolButtonEnabled", "Remove Protocol");

    private static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new ModelProperty[] {
            CurrentPrinter, CurrentPrinterConfiguration, CurrentProtocol, LastNonCustomProtocol, AvailablePrinters,
            CompatibleProtocols, AllowTrueSizePrinting, OverwriteProtocolButtonEnabled, RemoveProtocolButtonEnabled }));

    /**
     * The same instance for the model's whole life: values are copied into it, never replaced, so
     * the listener added in the constructor stays attached.
     */
    private final PrintProtocol workingProtocol = new PrintProtocol();
    /**
     * Never receives copied values; only its name is set, and its identity, compared with ==,
     * marks that unsaved edits exist.
     */
    private final PrintProtocol customProtocol = new PrintProtocol();
    /** Set while the working protocol is loaded from a protocol, so that is not taken as an edit. */
    private boolean loadingProtocol = false;

    /**
     * The listeners are registered before the first printer is set, so setting it below already
     * runs printerChanged and then protocolChanged.
     */
    public PrintComposerModel() {
        customProtocol.setName("Custom");
        setProperty(AllowTrueSizePrinting, Boolean.TRUE);
        setProperty(OverwriteProtocolButtonEnabled, Boolean.FALSE);
        setProperty(RemoveProtocolButtonEnabled, Boolean.FALSE);
        addPropertyChangeListener(CurrentPrinter, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                printerChanged();
            }
        });
        addPropertyChangeListener(CurrentProtocol, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                protocolChanged();
            }
        });
        workingProtocol.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                workingProtocolEdited();
            }
        });
        // With no printers, CurrentPrinter stays unset and no protocol is loaded.
        List printers = getRepository().getPrinters();
        setProperty(AvailablePrinters, new ArrayList(printers));
        if (!printers.isEmpty()) {
            setProperty(CurrentPrinter, printers.get(0));
        }
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    public final Printer getCurrentPrinter() {
        return (Printer) getProperty(CurrentPrinter);
    }

    public final PrintProtocol getWorkingProtocol() {
        return workingProtocol;
    }

    public final PrintProtocol getLastNonCustomProtocol() {
        return (PrintProtocol) getProperty(LastNonCustomProtocol);
    }

    public final boolean isCustomProtocolSelected() {
        return getProperty(CurrentProtocol) == customProtocol;
    }

    /**
     * Saves the working protocol under a new name and selects it.
     */
    public final void saveCustomProtocol(String name) {
        // A separate protocol built from the working one, so later edits to the working protocol
        // do not reach the saved copy.
        PrintProtocol protocol = new PrintProtocol(workingProtocol);
        protocol.setName(name);
        DicomPrintRepository repository = getRepository();
        // The repository's list is copied, extended and set back as a new list rather than changed
        // in place.
        List protocols = new ArrayList(repository.getProtocols());
        protocols.add(protocol);
        repository.setProperty(DicomPrintRepository.Protocols, protocols);
        DicomPrintRepositoryStore.saveRepository();
        // Rebuilt before the selection so that the list reflects the added protocol.
        updateCompatibleProtocols();
        // Selecting it runs protocolChanged, which reloads the working protocol from it and
        // records it as the last non-custom protocol.
        setProperty(CurrentProtocol, protocol);
    }

    /**
     * Writes the changes of the working protocol over the protocol they started from.
     */
    public final void overwriteCustomizedProtocol() {
        PrintProtocol original = getLastNonCustomProtocol();
        if (original == null) {
            return;
        }
        // The working protocol may carry another name, so the original name is kept and put back
        // after the copy.
        String name = original.getName();
        // The working protocol's values are copied into the original, which is the reverse
        // direction of the copy in protocolChanged.
        DataModelBuilder.copyValues(original, workingProtocol);
        original.setName(name);
        DicomPrintRepositoryStore.saveRepository();
        // This reselects the original, which clears the custom state and disables the overwrite
        // button.
        setProperty(CurrentProtocol, original);
    }

    /**
     * Drops the custom protocol, going back to the protocol it came from, or removes the
     * selected protocol from the repository.
     */
    public final void removeSelectedProtocol() {
        // Going back to the last non-custom protocol reloads its values and discards the edits,
        // and nothing is removed from the repository.
        if (isCustomProtocolSelected()) {
            setProperty(CurrentProtocol, getLastNonCustomProtocol());
            return;
        }
        PrintProtocol selected = (PrintProtocol) getProperty(CurrentProtocol);
        DicomPrintRepository repository = getRepository();
        List protocols = new ArrayList(repository.getProtocols());
        protocols.remove(selected);
        repository.setProperty(DicomPrintRepository.Protocols, protocols);
        DicomPrintRepositoryStore.saveRepository();
        updateCompatibleProtocols();
        List compatible = (List) getProperty(CompatibleProtocols);
        // For example, with compatible protocols [A, B] left, A is selected; with none, null is
        // selected, which leaves the working protocol unchanged and disables the remove button.
        setProperty(CurrentProtocol, compatible.isEmpty() ? null : compatible.get(0));
    }

    private static DicomPrintRepository getRepository() {
        return DicomPrintRepositoryStore.getRepository();
    }

    private void printerChanged() {
        Printer printer = getCurrentPrinter();
        PrinterConfiguration configuration = printer == null ? null : printer.getConfiguration();
        setProperty(CurrentPrinterConfiguration, configuration);
        updateCompatibleProtocols();
        List compatible = (List) getProperty(CompatibleProtocols);
        PrintProtocol protocol = printer == null ? null : printer.getDefaultProtocol();
        // Worked case: if the default protocol is missing from compatible [A, B], A is chosen; if
        // the list is empty, the default protocol, possibly null, is kept.
        if (protocol == null || !compatible.contains(protocol)) {
            protocol = compatible.isEmpty() ? (printer == null ? null : printer.getDefaultProtocol()) : (PrintProtocol) compatible.get(0);
        }
        setProperty(CurrentProtocol, protocol);
    }

    private void updateCompatibleProtocols() {
        PrinterConfiguration configuration = (PrinterConfiguration) getProperty(CurrentPrinterConfiguration);
        // A missing printer or configuration gives an empty list rather than null, so callers can
        // call isEmpty and get without a null check.
        setProperty(CompatibleProtocols, configuration == null ? new ArrayList() : getRepository().getProtocols(configuration));
    }

    private void protocolChanged() {
        PrintProtocol protocol = (PrintProtocol) getProperty(CurrentProtocol);
        // When the custom marker is selected, the working protocol and LastNonCustomProtocol are
        // left alone so the edits stay.
        if (protocol != customProtocol) {
            if (protocol != null) {
                // The flag makes workingProtocolEdited ignore the change events of the copy; the
                // finally block clears it even if the copy throws.
                loadingProtocol = true;
                try {
                    DataModelBuilder.copyValues(workingProtocol, protocol);
                } finally {
                    loadingProtocol = false;
                }
            }
            setProperty(LastNonCustomProtocol, protocol);
        }
        setProperty(OverwriteProtocolButtonEnabled, Boolean.valueOf(protocol == customProtocol));
        setProperty(RemoveProtocolButtonEnabled, Boolean.valueOf(protocol != null));
    }

    private void workingProtocolEdited() {
        // Loading events are not edits, and once the custom marker is selected there is nothing
        // more to switch.
        if (loadingProtocol || isCustomProtocolSelected()) {
            return;
        }
        PrintProtocol original = getLastNonCustomProtocol();
        // Compared over PrintProtocol.PROPERTIES, so an edit that brings the values back to the
        // original's does not switch. With no original protocol, edits never switch.
        if (original != null && !DataModelBuilder.equals(original, workingProtocol, PrintProtocol.PROPERTIES)) {
            customProtocol.setName("Custom");
            // Selecting the marker runs protocolChanged, which enables the overwrite button and
            // keeps the edited values.
            setProperty(CurrentProtocol, customProtocol);
        }
    }
}
