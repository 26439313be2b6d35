/*
 * Builds a one-image DICOMDIR in a temporary folder and asks DicomDirSeriesMoverClient to locate
 * two requested series. The first is absent from the directory and the second is present, and the
 * test checks that the absent one leaves the present one located and online.
 */
package SoldeRo.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;

import com.archimed.dicom.DDate;
import com.archimed.dicom.Person;
import com.syrobex.lib.dicomtools.DicomDir;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Locating series of a CD through its DICOMDIR. */
public class DicomDirSeriesMoverClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A UID that is not in the DICOMDIR does not stop the series after it from being located. */
    @Test
    public void aUidMissingFromTheDicomDirLeavesTheOtherSeriesLocated() throws Exception {
        File dicomDirFile = new File(folder.getRoot(), "DICOMDIR");
        DicomDir dicomDir = new DicomDir(dicomDirFile);
        DicomDir.PatientRecord patient = dicomDir.addPatientRecord(null, new Person("Doe^John"), "P1");
        DicomDir.StudyRecord study = dicomDir.addStudyRecord(patient, null, "1.2.3", new DDate("20260102"), "100000", "Wrist", "", "A1");
        DicomDir.SeriesRecord seriesRecord = dicomDir.addSeriesRecord(study, null, "CR", "1.2.3.4", 1);
        // The referenced file IM1 is never written; only the directory record points at it.
        dicomDir.addImageRecord(seriesRecord, null, "ORIGINAL", "1.2.3.4.5", 1, 8193, new File(folder.getRoot(), "IM1"));
        dicomDir.write("CD");

        Study requested = new Study("P1|1.2.3|2|Doe^John|x|A1|2026/01/02 00:00|CR|x|Wrist");
        Series missing = new Series("9.9.9|Doe^John|P1|2026/01/02 00:00|CR|2|1|OTHER", requested);
        Series present = new Series("1.2.3.4|Doe^John|P1|2026/01/02 00:00|CR|1|1|WRIST", requested);
        // A LinkedHashMap keeps insertion order, so the missing UID is looked up before the
        // present one.
        Map seriesLists = new LinkedHashMap();
        seriesLists.put("9.9.9", Collections.singletonList(missing));
        seriesLists.put("1.2.3.4", Collections.singletonList(present));

        DicomDirSeriesMoverClient client = new DicomDirSeriesMoverClient(dicomDirFile);
        client.getLocationForSeries(seriesLists);

        // The missing series costs no error code: the result stays OK, and only the found series
        // gets a location and ONLINE.
        assertEquals(SeriesMoverClient.ResultCode.OK, client.getResultCode());
        assertNotNull(present.getSeriesLocation());
        assertEquals(Status.ONLINE, present.getStatus());
        assertEquals(Status.UNKNOWN, missing.getStatus());
    }
}
