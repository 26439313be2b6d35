/*
 * Independent checks of splitting and stripping, control-file parsing, DICOM date, time and age
 * helpers, and an AES round trip, each using literal inputs and exact expected outputs with no
 * shared state.
 */
package StringUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import DateUtilities.DateUtilities;
import LandeNor.ControlFile;
import LandeNor.ControlFileException;
import Security.Encrypter;

/** String, date and control-file rules that the viewer's configuration and search rest on. */
public class FoundationRulesTest {

    @Test
    public void splitTrimsAndSkipsEmptyTokensOnlyWhenAsked() {
        // By default tokens keep their spaces and a trailing delimiter yields an empty last token:
        // "a| b |" gives "a", " b ", "". With trimming and skipping on, it gives "a", "b".
        assertEquals(Arrays.asList("a", " b ", ""), StringSplit.split("a| b |", "|"));
        assertEquals(Arrays.asList("a", "b"), StringSplit.split("a| b |", "|", true, true));
        assertEquals(Collections.EMPTY_LIST, StringSplit.split("", "|", true, true));
        // A null input gives an empty list rather than throwing.
        assertEquals(Collections.EMPTY_LIST, StringSplit.split(null, "|"));
        // trailing removes a suffix string, and given a char it removes every trailing copy: "x"
        // plus three spaces becomes "x".
        assertEquals("file", StringStrip.trailing("file.new", ".new"));
        assertEquals("x", StringStrip.trailing("x   ", ' '));
        assertTrue(StringCheck.isStringBlank(" \t"));
        assertEquals("05", new PrintfFormat("%02d").sprintf(5));
    }

    @Test
    public void controlFileSectionsAndTypedValues() throws Exception {
        // A "#" line is a comment, spaces around "=" are allowed, and values are text until a
        // typed getter converts them, so "yes" reads as true.
        ControlFile cf = new ControlFile(new StringReader(
            "# site\n[PATIENT_SEARCH]\nperiodicSearchInterval = 600\nauto=yes\n[MODALITY_QUERY]\nCT=CT\nMR=MR\n"), "test");
        cf.Read();
        assertEquals(600, cf.GetIntValue("PATIENT_SEARCH", "periodicSearchInterval"));
        assertTrue(cf.GetBooleanValue("PATIENT_SEARCH", "auto"));
        // The ordered section keeps file order, CT before MR.
        assertEquals(Arrays.asList("CT", "MR"), new java.util.ArrayList(cf.GetSectionOrdered("MODALITY_QUERY").keySet()));
        // An unknown section gives null rather than an exception.
        assertNull(cf.GetSectionOrdered("MISSING"));
        try {
            // The require form throws ControlFileException for an absent key instead of returning
            // a default.
            cf.requireDouble("PATIENT_SEARCH", "absent");
            fail();
        } catch (ControlFileException expected) {
        }
        try {
            // A key before any section header makes Read throw.
            new ControlFile(new StringReader("key=value outside a section"), "bad").Read();
            fail();
        } catch (ControlFileException expected) {
        }
    }

    @Test
    public void dicomDatesAndAges() throws Exception {
        assertEquals("20200131", DateUtilities.getDicomDateString(DateUtilities.parseDicomDate("20200131")));
        // From 2010-01-15 to 2020-01-16 is ten whole years, written with three digits and "Y":
        // "010Y".
        assertEquals("010Y", DateUtilities.getDicomAge("20100115", "20200116"));
        // 01:02:03 is 3600 + 120 + 3 = 3723 seconds after midnight, which is 3723000 ms.
        assertEquals(3723000L, DateUtilities.parseDicomTime("010203").getTime() - DateUtilities.parseDicomTime("000000").getTime());
    }

    @Test
    public void encrypterRoundTrips() throws Exception {
        // The key is the sixteen bytes of this string, a length AES accepts.
        Encrypter encrypter = Encrypter.getAesEncrypter("0123456789abcdef".getBytes());
        String hidden = encrypter.encrypt("patient name");
        assertEquals("patient name", encrypter.decrypt(hidden));
    }
}
