/*
 * Checks the toolkit's DicomObject by writing objects to bytes and reading them back. image builds
 * a small object with file meta information, bytes writes it with the default call or an explicit
 * transfer syntax, and read parses bytes into a fresh object. The tests cover both transfer
 * syntaxes, nested sequences, multiple values and person names, and DICOMDIR record offsets. They
 * also cover listener-driven skipping during reading, truncated input, and dcmdump reading a
 * written file.
 */
package com.archimed.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.FileMetaInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

/** The DICOM toolkit replacement: Part 10 files and data sets written and read back. */
public class DicomObjectTest {

    /**
     * The meta information declares implicit VR little endian (1.2.840.10008.1.2); the other
     * values are fixed so the tests can compare against them.
     */
    private static DicomObject image() throws DicomException {
        DicomObject o = new DicomObject();
        o.set(62, "1.2.840.10008.5.1.4.1.1.7");
        o.set(63, "1.2.826.0.1.3680043.2.1.1");
        o.set(64, "20240102");
        o.set(81, "OT");
        o.set(425, "1.2.826.0.1.3680043.2.1");
        o.set(466, new Integer(2));
        o.set(467, new Integer(2));
        // Eight pixel bytes let the round trip compare the pixel data byte for byte.
        o.set(1184, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        FileMetaInformation.setFileMetaInformation(o, "1.2.840.10008.1.2", "1.2.840.114202.5.2");
        return o;
    }

    /**
     * 0 selects the plain write, which follows the meta information's syntax; any other value is
     * passed as the transfer syntax to the five-argument write.
     */
    private static byte[] bytes(DicomObject o, int transferSyntax) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (transferSyntax == 0) {
            o.write(out, true);
        } else {
            o.write(out, true, transferSyntax, true, true);
        }
        return out.toByteArray();
    }

    private static DicomObject read(byte[] b) throws Exception {
        DicomObject o = new DicomObject();
        o.read(new ByteArrayInputStream(b));
        return o;
    }

    @Test
    public void partTenFileIsReadBackWithItsAttributes() throws Exception {
        // implicit VR (the meta information's syntax) and explicit VR with group lengths
        for (int ts : new int[] { 0, 8194 }) {
            byte[] b = bytes(image(), ts);
            // A Part 10 file has a 128-byte preamble followed by the DICM prefix.
            assertEquals("DICM", new String(b, 128, 4, "US-ASCII"));
            DicomObject r = read(b);
            // Writing with 8194 replaces the meta information's transfer syntax with explicit VR
            // little endian (1.2.840.10008.1.2.1).
            assertEquals(ts == 0 ? "1.2.840.10008.1.2" : "1.2.840.10008.1.2.1", r.getFileMetaInformation().getS(31));
            assertEquals("1.2.826.0.1.3680043.2.1.1", r.getFileMetaInformation().getS(30));
            assertEquals("1.2.826.0.1.3680043.2.1.1", r.getS(63));
            // The date comes back as a DDate whose DICOM string equals the text written.
            assertEquals("20240102", ((DDate) r.get(64)).toDICOMString());
            assertEquals("1.2.826.0.1.3680043.2.1", r.getS(425));
            assertEquals(2, r.getI(467));
            // Index 464 is never set, and getI reads it as Integer.MAX_VALUE rather than throwing.
            assertEquals(Integer.MAX_VALUE, r.getI(464));
            assertTrue(Arrays.equals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, (byte[]) r.get(1184)));
        }
    }

    @Test
    public void sequenceMultiValueAndPersonNameRoundTrip() throws Exception {
        DicomObject o = image();
        // Person splits the name at ^: family name first, prefix fourth, with the empty middle
        // component kept, so getS returns the original text.
        o.set(147, new Person("Doe^John^^Dr"));
        // The third argument is the value position, so index 470 holds two values.
        o.set(470, new Double(0.5), 0);
        o.set(470, new Double(0.25), 1);
        Sequences s = new Sequences(o);
        s.set(109, 0, 426, "1.2.3");
        // Sequences paths alternate sequence index and item number before the final index: item 0
        // of 109, then items 0 and 1 of 113 nested inside it.
        s.set(109, 0, 113, 0, 116, "1.2.3.4");
        s.set(109, 0, 113, 1, 116, "1.2.3.5");
        s.set(1381, 0, 1388, 0, 1395, new Double(1.5), 0);
        s.set(1381, 0, 1388, 0, 1395, new Double(2.5), 1);

        DicomObject r = read(bytes(o, 0));
        Person p = (Person) r.get(147);
        assertEquals("Doe", p.familyName);
        assertEquals("Dr", p.prefix);
        assertEquals("Doe^John^^Dr", r.getS(147));
        assertEquals(2, r.getSize(470));
        // Values set as Double come back as Float, so 0.25 reads as 0.25f.
        assertEquals(new Float(0.25f), r.get(470, 1));
        Sequences rs = new Sequences(r);
        assertEquals(2, rs.getSize(109, 0, 113));
        assertEquals("1.2.3.5", rs.getS(109, 0, 113, 1, 116));
        assertEquals("1.2.3", rs.getS(109, 0, 426));
        assertEquals(new Float(2.5f), rs.get(1381, 0, 1388, 0, 1395, 1));
    }

    @Test
    public void directoryRecordOffsetsMatchTheWrittenFile() throws Exception {
        // DICOMDIR: the offset computed before writing is where the record is found on reading
        DicomObject dir = new DicomObject();
        dir.set(38, "TEST");
        for (int i = 0; i < 3; i++) {
            DicomObject record = new DicomObject();
            record.set(48, "PATIENT");
            record.set(148, "ID" + i);
            dir.set(44, record, i);
        }
        FileMetaInformation.setFileMetaInformation(dir, "1.2.840.10008.1.3.10", "1.2.3",
                "1.2.840.10008.1.2.1", "1.2.840.114202.5.1");
        // calculateOffset takes the same transfer syntax and flags as the write below, so the
        // computed position of item 2 under index 44 matches where the reader finds it.
        long offset = dir.calculateOffset(44, 2, 8194, true, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dir.write(out, true, 8194, true, true);
        DicomObject r = read(out.toByteArray());
        assertEquals(offset, r.getOffset(44, 2));
        assertEquals("ID2", ((DicomObject) r.get(44, 2)).getS(148));
    }

    @Test
    public void readerSkipsTheValueItsListenerRejects() throws Exception {
        // the streaming client skips icon image sequences (699) this way
        DicomObject o = image();
        // Index 699 gets one item, and the listener below is registered for that index only.
        new Sequences(o).set(699, 0, 466, new Integer(64));
        DicomReader reader = new DicomReader();
        reader.addTagReadListener(new TagReadListener() {
            public void afterHeader(TagReadEvent evt) {
                // Setting SKIP in afterHeader makes the reader pass over the element's value.
                evt.setDataReadStatus(TagReadEvent.SKIP);
            }
        }, 699);
        DicomObject r = reader.read(new ByteArrayInputStream(bytes(o, 0)), true);
        // -1 marks index 699 as missing from the filtered result, while a plain read of the same
        // bytes still finds its one item.
        assertEquals(-1, r.getSize(699));
        assertEquals("1.2.826.0.1.3680043.2.1", r.getS(425));
        assertEquals(1, read(bytes(o, 0)).getSize(699));
    }

    @Test
    public void truncatedFileRaisesDicomException() throws Exception {
        byte[] b = bytes(image(), 0);
        try {
            // Dropping 3 bytes leaves the last element shorter than its declared length.
            read(Arrays.copyOf(b, b.length - 3));
            fail("a truncated file was read");
        } catch (DicomException expected) {
            // the pixel data element is cut short
        }
    }

    @Test
    public void dcmdumpReadsAWrittenFile() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/dcmdump").canExecute());
        File f = File.createTempFile("stub", ".dcm");
        f.deleteOnExit();
        DicomObject o = image();
        o.set(147, "Doe^John");
        FileOutputStream out = new FileOutputStream(f);
        o.write(out, true);
        out.close();
        // Output and errors are merged and read to the end before waitFor, so dcmdump cannot block
        // on an unread pipe.
        Process p = new ProcessBuilder("/usr/bin/dcmdump", "-E", f.getPath()).redirectErrorStream(true).start();
        StringBuilder text = new StringBuilder();
        Reader in = new InputStreamReader(p.getInputStream());
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            text.append(buf, 0, n);
        }
        assertEquals(text.toString(), 0, p.waitFor());
        // dcmdump prints tag, VR and bracketed value, so these lines show that the person name and
        // the value at index 425 were written under these standard tags.
        assertTrue(text.toString(), text.indexOf("(0010,0010) PN [Doe^John]") >= 0);
        assertTrue(text.toString(), text.indexOf("(0020,000d) UI [1.2.826.0.1.3680043.2.1]") >= 0);
    }
}
