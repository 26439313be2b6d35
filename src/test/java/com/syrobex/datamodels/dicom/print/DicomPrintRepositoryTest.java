/*
 * Round-trips the sample print repository through Burlap serialization with the DICOM print
 * protocol, writing into memory and reading back with the same protocol instance. It then checks
 * that the first printer, its configuration and its first protocol survive, and that the
 * configuration read back still validates protocol values.
 */
package com.syrobex.datamodels.dicom.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Viewer.DicomPrint.DicomPrintProtocol1;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.lib.burlap.io.BurlapOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DicomPrintRepositoryTest {

    /** The print settings are saved and read back with the DICOM print protocol, as the viewer stores them. */
    @Test
    public void savedPrintSettingsReadBackWithTheirValidation() throws Exception {
        DicomPrintRepository repository = DicomPrintRepository.createSampleRepository();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The repository is serialized into a byte buffer, so no file or network is involved.
        BurlapOutput.writeObject(DicomPrintProtocol1.getInstance(), out, repository);

        DicomPrintRepository read = (DicomPrintRepository) BurlapInput.readObject(DicomPrintProtocol1.getInstance(),
                new ByteArrayInputStream(out.toByteArray()));

        Printer printer = (Printer) read.getPrinters().get(0);
        assertEquals("localhost", printer.getHost());
        PrintProtocol protocol = (PrintProtocol) read.getProtocols(printer.getConfiguration()).get(0);
        assertEquals("Default", protocol.getName());
        // The printer configuration read back must be equal to the original printer's
        // configuration.
        assertEquals(((Printer) repository.getPrinters().get(0)).getConfiguration(), printer.getConfiguration());
        protocol.setProperty(DicomAttribute.MaxDensity, new Integer(400));
        // A maximum density of 400 must be rejected, which shows the configuration read back still
        // carries its value rules.
        assertFalse(printer.getConfiguration().isValid(protocol));
        // The empty configuration has no protocols in the repository read back.
        assertTrue(read.getProtocols(PrinterConfiguration.getEmptyConfiguration()).isEmpty());
    }
}
