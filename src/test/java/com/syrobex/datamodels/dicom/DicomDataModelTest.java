/*
 * Builds a DICOM data model holding a date and a nested request sequence, and writes it as a DICOM
 * file into a temporary folder. It then runs DicomDataModel.main on that file with System.out
 * redirected into a buffer and checks the printed text for substrings.
 */
package com.syrobex.datamodels.dicom;

import static org.junit.Assert.assertTrue;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomDataModelTest {

    /**
     * TemporaryFolder gives the test a fresh directory and deletes it afterwards, so the written
     * file never outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The main reads the DICOM file named on the command line and prints its model. */
    @Test
    public void mainPrintsTheModelOfTheFileGivenOnTheCommandLine() throws Exception {
        DicomDataModel model = new DicomDataModel();
        model.setProperty(DicomAttribute.StudyDate, new Date(0));
        DicomDataModel request = new DicomDataModel();
        request.setProperty(DicomAttribute.RequestedProcedureID, "RP1");
        // The sequence attribute takes a list of nested models; the single nested one carries the
        // requested procedure ID "RP1" that the printed output must contain.
        model.setProperty(DicomAttribute.RequestAttributesSequence, Collections.singletonList(request));
        DicomObject dicomObject = model.getDicomObject();
        // These two elements are set on the DicomObject that is written below, so they end up in
        // the file alongside the model's own attributes.
        dicomObject.set(62, "1.2.840.10008.5.1.4.1.1.7");
        dicomObject.set(63, "1.2.3.4.5.6");
        File file = new File(folder.getRoot(), "IM000001");
        FileOutputStream out = new FileOutputStream(file);
        JdtUtil.writeDicomObject(out, dicomObject, 8193, "1.2.840.114202.5.2");
        out.close();

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush is on, so everything main prints has reached the buffer by the time it is
        // read.
        System.setOut(new PrintStream(printed, true));
        try {
            DicomDataModel.main(new String[] { file.getPath() });
        } finally {
            // Restored in finally, so an exception from main cannot leave System.out pointing at
            // the buffer for later tests.
            System.setOut(stdout);
        }
        String text = printed.toString();
        // Each check matches a substring and passes the whole output as the failure message, so
        // other printed lines do not matter.
        assertTrue(text, text.contains("RP1"));
        assertTrue(text, text.contains("grr : class java.util.Date"));
        assertTrue(text, text.contains("[Item1, Item2, item3]"));
    }
}
