/*
 * Each test gets a fresh temporary directory, which setUp creates and tearDown removes. The DICOM
 * test builds a series header from one in-memory object and runs a "DicomDir" ExportJob into that
 * directory. It then checks the returned DicomDir, its DICOMDIR file, and that countSop finds the
 * object written exactly once anywhere under the directory. The JPEG test only checks that the
 * written image reads back with its original size.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Export: the DICOM export job writes a series into a folder with a DICOMDIR, and the JPEG export
 * writes images; both read back.
 */
public class ExportJobTest {
    /**
     * Series and instance UIDs append ".1" and ".1.1" to this one; countSop looks for the ".1.1"
     * value.
     */
    private static final String STUDY_UID = "1.2.826.0.1.3680043.2.1125.10.1";

    private File mDir;

    @Before
    public void setUp() throws Exception {
        // createTempFile reserves a unique name; the file is deleted and recreated as a directory
        // under that name.
        mDir = File.createTempFile("export", "");
        mDir.delete();
        mDir.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // rm -rf is used because File.delete cannot remove a directory that still has contents.
        new ProcessBuilder("rm", "-rf", mDir.getPath()).start().waitFor();
    }

    @Test
    public void dicomExportWritesTheSeriesAndItsDicomDir() throws Exception {
        DicomObject object = new DicomObject();
        object.set(62, "1.2.840.10008.5.1.4.1.1.11.1"); // SOP class: grayscale presentation state
        object.set(63, STUDY_UID + ".1.1");
        object.set(81, "PR");
        object.set(147, "Test^Export");
        object.set(148, "PID9");
        object.set(425, STUDY_UID);
        object.set(426, STUDY_UID + ".1");
        DicomSeriesHeader header = new DicomSeriesHeader(Collections.singletonList(object));

        ExportJob job = new ExportJob("DicomDir", mDir, null, Long.MAX_VALUE);
        job.loadSeries(header, ProgressMeter.NULL_PROGRESS_METER);
        // After loadSeries the job's result is the DicomDir it built, hence the cast.
        DicomDir dicomDir = (DicomDir) job.getResult();

        assertEquals(1, dicomDir.getPatientRecords().size());
        File written = new File(dicomDir.getFilesetRoot(), "DICOMDIR");
        // Fails with no message unless DICOMDIR exists as a regular file under the fileset root.
        assertNotNull(written.isFile() ? written : null);
        File[] files = mDir.listFiles();
        int found = 0;
        // The search starts at mDir, not the fileset root, so a copy anywhere in the tree counts;
        // 1 means exactly one copy.
        for (int i = 0; i < files.length; i++) {
            found += countSop(files[i], STUDY_UID + ".1.1");
        }
        assertEquals(1, found);
    }

    @Test
    public void jpegExportWritesAnImageThatReadsBack() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xffffff);
        File file = new File(mDir, "image.jpg");
        PrintHelper.writeJpeg(image, 0.9f, file);
        BufferedImage read = ImageIO.read(file);
        // Only the size is compared, because JPEG is lossy and the pixel values need not survive.
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
    }

    /**
     * Recurses into directories and sums the matches. DICOMDIR is skipped and counts 0. Any other
     * file is read as a DICOM header and counts 1 when field 63, where the test stored the
     * instance UID, equals sopUid.
     */
    static int countSop(File file, String sopUid) throws Exception {
        if (file.isDirectory()) {
            int n = 0;
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                n += countSop(children[i], sopUid);
            }
            return n;
        }
        if (file.getName().equals("DICOMDIR")) {
            return 0;
        }
        return sopUid.equals(new DicomFile(file).readHeader().getS(63)) ? 1 : 0;
    }
}
