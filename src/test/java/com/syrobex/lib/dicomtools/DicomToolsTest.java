/*
 * Unit tests for the DICOM tool classes, each on its own objects and temporary files. One checks
 * an updater chain that hands out modified copies. Two write DICOM files and read them back, one
 * with unsigned and one with signed samples. One checks the 8-character directory layout and its
 * DICOMDIR, and one checks UID validation.
 */
package com.syrobex.lib.dicomtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;
import com.syrobex.lib.imaging.ArraySampleBuffer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A minimal object: the class UID under 62, the given instance UID under 63, a patient name
     * under 147, study and series UIDs under 425 and 426, and "Original" under 97, which later
     * tests overwrite or check.
     */
    private static DicomObject image(String sopInstanceUid) throws Exception {
        DicomObject dicomObject = new DicomObject();
        dicomObject.set(62, "1.2.840.10008.5.1.4.1.1.2");
        dicomObject.set(63, sopInstanceUid);
        dicomObject.set(147, "Doe^John");
        dicomObject.set(425, "1.2.3");
        dicomObject.set(426, "1.2.3.4");
        dicomObject.set(97, "Original");
        return dicomObject;
    }

    /** Copy, update and anonymise: the filter hands out updated copies, the source stays as it was. */
    @Test
    public void filterUpdatesCopiesOfTheProvidedObjects() throws Exception {
        final Map store = new HashMap();
        store.put("1.2.3.4.5", image("1.2.3.4.5"));
        // The provider returns a new copy on each call, so the filter's changes never reach the
        // stored object.
        DicomObjectProvider source = new DicomObjectProvider() {
            public DicomObject getDicomObjectByUid(String uid) {
                return DicomObjectCopier.copy((DicomObject) store.get(uid));
            }
        };
        // Updaters are applied to each object handed out. The instance number counts up per call,
        // 425 and 426 become 9.8 and 9.8.7, 97 is replaced by two values, and 147 is removed.
        DicomObjectFilter filter = new DicomObjectFilter(source, Arrays.asList(new DicomObjectUpdater[] {
                new InstanceNumberUpdater(), new InstanceUidUpdater("9.8", "9.8.7", true),
                new StringAttributeUpdater(97, new String[] { "MPR", "auxiliary" }), new DicomAttributeStripper(147) }));

        DicomObject first = filter.getDicomObjectByUid("1.2.3.4.5");
        DicomObject second = filter.getDicomObjectByUid("1.2.3.4.5");

        // Two requests for the same UID get instance numbers 1 and 2, so the counter lives in the
        // updater across calls.
        assertEquals(1, first.getI(430));
        assertEquals(2, second.getI(430));
        assertEquals("9.8", first.getS(425));
        assertEquals("9.8.7", first.getS(426));
        // Each call gets a fresh instance UID, different from the source's and from the other
        // copy's.
        assertTrue(!first.getS(63).equals("1.2.3.4.5") && !first.getS(63).equals(second.getS(63)));
        // Index 1 is the second of the two values written under 97.
        assertEquals("auxiliary", first.getS(97, 1));
        assertNull(first.get(147));
        // The stored object still has its name and instance UID, which shows the filter worked on
        // copies.
        DicomObject original = (DicomObject) store.get("1.2.3.4.5");
        assertEquals("Doe^John", original.getS(147));
        assertEquals("1.2.3.4.5", original.getS(63));
        // An unknown UID yields null rather than an exception.
        assertNull(filter.getDicomObjectByUid("unknown"));
    }

    /** A DICOM file written with its pixel data is read back without loading the pixels. */
    @Test
    public void dicomFileHeaderAndPixelsRoundTrip() throws Exception {
        DicomObject header = image("1.2.3.4.6");
        header.set(461, new Integer(1));
        header.set(462, "MONOCHROME2");
        header.set(466, new Integer(2));
        header.set(467, new Integer(3));
        header.set(475, new Integer(16));
        header.set(476, new Integer(12));
        header.set(477, new Integer(11));
        header.set(478, new Integer(0));
        File file = new File(folder.getRoot(), "image.dcm");

        DicomFile written = new DicomFile(file);
        // The header goes in first; the six samples are then written as frame 0 through the pixel
        // file.
        written.writeHeader(header, true);
        short[] pixels = new short[] { 1, 2, 3, 400, 500, 4095 };
        written.getPixelFile().writeImage(0, new ArraySampleBuffer(pixels), 0);
        written.close();

        DicomFile read = new DicomFile(file);
        DicomObject readHeader = read.readHeader();
        assertEquals("1.2.3.4.6", readHeader.getS(63));
        // The header read lacks attribute 1184 even though hasPixelData reports pixels.
        assertNull(readHeader.get(1184));
        assertTrue(read.hasPixelData());
        // A fresh array of six is filled from frame 0 and must equal what was written, sample for
        // sample.
        short[] readPixels = new short[6];
        read.getPixelFile().readImage(0, new ArraySampleBuffer(readPixels), 0);
        read.close();
        assertTrue(Arrays.equals(pixels, readPixels));
    }

    /** Signed samples keep their sign, and a header rewrite of another size is refused without losing the file. */
    @Test
    public void signedPixelsRoundTripAndARefusedRewriteKeepsTheFile() throws Exception {
        DicomObject header = image("1.2.3.4.7");
        header.set(461, new Integer(1));
        header.set(462, "MONOCHROME2");
        header.set(466, new Integer(1));
        header.set(467, new Integer(3));
        header.set(475, new Integer(16));
        header.set(476, new Integer(16));
        header.set(477, new Integer(15));
        header.set(478, new Integer(1));
        File file = new File(folder.getRoot(), "signed.dcm");

        DicomFile written = new DicomFile(file);
        written.writeHeader(header, true);
        // −1000, 0 and 1000 are written as 16-bit signed samples; reading them back unchanged
        // shows the sign survives.
        short[] pixels = new short[] { -1000, 0, 1000 };
        written.getPixelFile().writeImage(0, new ArraySampleBuffer(pixels), 0);
        // The longer value under 97 changes the header size, which the in-place rewrite must
        // refuse with DicomFileException.
        header.set(97, "A description long enough to change the header size");
        try {
            written.rewriteHeader(header);
            fail("a header of another size was written in place");
        } catch (DicomFile.DicomFileException expected) {
            // The refusal must leave the file on disk.
            assertTrue(file.exists());
        }
        written.close();

        DicomFile read = new DicomFile(file);
        // The file still holds the first header's "Original" and the first pixels, so the refused
        // rewrite changed nothing.
        assertEquals("Original", read.readHeader().getS(97));
        short[] readPixels = new short[3];
        read.getPixelFile().readImage(0, new ArraySampleBuffer(readPixels), 0);
        read.close();
        assertTrue(Arrays.equals(pixels, readPixels));
    }

    /** Files for a DICOMDIR get 8 character names, one directory per patient, study and series. */
    @Test
    public void dicomDirFilenamesFollowPatientStudyAndSeries() throws Exception {
        File base = folder.getRoot();
        // Numbering is kept per factory: each new patient, study and series ID gets the next
        // six-digit number at its level, and images count from 1 within each series.
        DicomDirFilenameProviderFactory factory = new DicomDirFilenameProviderFactory(base);

        FilenameProvider series1 = factory.getDicomDirFilenameProvider("P1", "S1", "SE1");
        File image1 = series1.getFilename("1.2.3.1");
        File image2 = series1.getFilename("1.2.3.2");
        File other = factory.getDicomDirFilenameProvider("P1", "S1", "SE2").getFilename("1.2.3.3");

        // P1, S1 and SE1 are the first at each level, so they get 000001; the two images of SE1
        // get IM000001 and IM000002.
        assertEquals(new File(base, "DICOM/PA000001/ST000001/SE000001/IM000001"), image1);
        assertEquals(new File(base, "DICOM/PA000001/ST000001/SE000001/IM000002"), image2);
        // SE2 is the second series of S1, and its image count starts again at IM000001.
        assertEquals(new File(base, "DICOM/PA000001/ST000001/SE000002/IM000001"), other);
        // Asking for a filename also creates its parent directories.
        assertTrue(image1.getParentFile().isDirectory());
        // Asking again for an already named UID returns the same file rather than a new number.
        assertEquals(image1, factory.getDicomDirFilenameProvider("P1", "S1", "SE1").getFilename("1.2.3.1"));
        assertNotSame(series1, factory.getDicomDirFilenameProvider("P2", "S1", "SE1"));

        // The DICOMDIR written in the base directory refers to the image by that name.
        DicomDir dicomDir = new DicomDir(new File(base, "DICOMDIR"));
        DicomDir.PatientRecord patient = dicomDir.addPatientRecord(null, new Person("Doe^John"), "P1");
        DicomDir.StudyRecord study = dicomDir.addStudyRecord(patient, null, "S1", new DDate("20260102"), "Wrist", "A1", "", "");
        DicomDir.SeriesRecord series = dicomDir.addSeriesRecord(study, null, "CR", "SE1", 1);
        dicomDir.addImageRecord(series, null, "ORIGINAL", "1.2.3.1", 1, 8193, image1);
        dicomDir.write("EXPORT");
        DicomDir read = DicomDir.readDicomDir(new File(base, "DICOMDIR"));
        // The tree is walked by patient, study and series ID, then to the first image record by
        // index.
        DicomDir.DirectoryRecord readImage = read.getChild("P1").getChild("S1").getChild("SE1").getChild(0);
        // The read record holds the path relative to the DICOMDIR's directory, not the absolute
        // file written.
        assertEquals(new File("DICOM/PA000001/ST000001/SE000001/IM000001"), readImage.getReferencedFile());
    }

    /** A UID holds digits and single dots only: letters, empty components or a trailing dot fail. */
    @Test
    public void verifyUidAcceptsDigitsAndDotsOnly() {
        // Four cases: one valid UID, then a letter, an empty component and a trailing dot, each
        // rejected.
        assertTrue(Uid.verifyUid("1.2.840.10008.1"));
        assertFalse(Uid.verifyUid("1.2.a"));
        assertFalse(Uid.verifyUid("1..2"));
        assertFalse(Uid.verifyUid("1.2."));
    }
}
