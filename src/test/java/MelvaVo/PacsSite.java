package MelvaVo;

import com.archimed.dicom.DicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import pacsserver.PacsServer;

/**
 * A small site for the tests of the login mode: two patients' studies in a folder (one study
 * archived) and two users, served by the PACS web server stand-in on loopback. Its main writes the
 * same site into a folder, to try the viewer against the stand-in by hand.
 */
public class PacsSite {

    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    /** Patient ID, name, study UID, accession, date, modality, study and series description, series number, images. */
    private static final String[][] SERIES = {
        {"PID1", "Test^Patient", "1.2.3.1", "ACC1", "20200102", "CT", "CT HEAD", "AXIAL", "1", "12"},
        {"PID1", "Test^Patient", "1.2.3.1", "ACC1", "20200102", "CT", "CT HEAD", "SCOUT", "2", "2"},
        {"PID1", "Test^Patient", "1.2.3.2", "ACC2", "20190505", "MR", "MR KNEE", "SAG T1", "1", "2"},
        {"PID2", "Other^Person", "1.2.3.3", "ACC3", "20210303", "CR", "CHEST", "PA", "1", "1"}};

    /**
     * Writes each series' images as .dcm files named by image UID, the ACC2 study into the archive
     * folder and the rest straight into dir. Returns the users file, which sits beside dir, so dir
     * needs a parent folder.
     */
    public static File write(File dir) throws Exception {
        new File(dir, PacsServer.ARCHIVE_FOLDER).mkdirs();
        for (int s = 0; s < SERIES.length; s++) {
            String[] row = SERIES[s];
            String seriesUid = row[2] + "." + row[8];
            // Only the MR KNEE study goes to the archive folder; this is the one archived study.
            File folder = row[3].equals("ACC2") ? new File(dir, PacsServer.ARCHIVE_FOLDER) : dir;
            for (int i = 1; i <= Integer.parseInt(row[9]); i++) {
                DicomObject dicom = new DicomObject();
                dicom.set(62, "1.2.840.10008.5.1.4.1.1.7");
                dicom.set(63, seriesUid + "." + i);
                dicom.set(148, row[0]);
                dicom.set(147, row[1]);
                dicom.set(425, row[2]);
                dicom.set(426, seriesUid);
                dicom.set(77, row[3]);
                dicom.set(64, row[4]);
                dicom.set(70, "101500");
                dicom.set(81, row[5]);
                dicom.set(95, row[6]);
                dicom.set(97, row[7]);
                dicom.set(428, row[8]);
                dicom.set(430, "" + i);
                dicom.set(461, new Integer(1));
                dicom.set(462, "MONOCHROME2");
                dicom.set(466, new Integer(48));
                dicom.set(467, new Integer(64));
                dicom.set(475, new Integer(16));
                dicom.set(476, new Integer(12));
                dicom.set(477, new Integer(11));
                dicom.set(478, new Integer(0));
                // 48 by 64 pixels at two bytes each makes 6144 bytes, written low byte first.
                byte[] pixels = new byte[48 * 64 * 2];
                for (int p = 0; p < 48 * 64; p++) {
                    // The modulus keeps every value within 0..4095, and multiplying by i makes
                    // each instance's image differ. For example, p=100 and i=2 give 1400.
                    int value = (p * 7 * i) % 4096;
                    pixels[2 * p] = (byte) value;
                    pixels[2 * p + 1] = (byte) (value >> 8);
                }
                dicom.set(1184, pixels);
                OutputStream out = new FileOutputStream(new File(folder, seriesUid + "." + i + ".dcm"));
                dicom.write(out, true);
                out.close();
            }
        }
        // One line per user: name, password, then space-separated flags. bob gets only the first
        // two flags.
        File users = new File(dir.getParentFile(), dir.getName() + ".users");
        Files.write(users.toPath(), (USER + " " + PASSWORD + " view_image view_report view_eit_impressions modify_eit_impressions"
            + " search_by_patient_name view_patient_name thumbnails annotations automatic_login\n"
            + "bob guess view_image view_report\n").getBytes("ISO-8859-1"));
        return users;
    }

    /** The site in a new temporary folder, served on a free loopback port. */
    public static PacsServer start() throws Exception {
        File dir = Files.createTempDirectory("pacssite").toFile();
        // The folder must be written before the server is built, since the users file write
        // returns is one of its arguments.
        return new PacsServer(dir, write(dir), 0, 0);
    }

    /** A session configured for the server as the viewer's login mode does, not yet logged in. */
    public static ViewerSession session(PacsServer server, String password) throws Exception {
        // Built from the same -baseURL, -user and -password arguments as a viewer command line.
        // The password is a parameter so tests can try a wrong one.
        ArgumentParser parser = new ArgumentParser(new String[] {"-baseURL:" + baseUrl(server), "-user:" + USER, "-password:" + password});
        ViewerSession session = new ViewerSession(parser.baseUrl);
        // The session is only configured here; login is left to loadUserInfo in login.
        ViewerMode.createMode(parser).configure(session, false);
        return session;
    }

    /** A session logged in with the right password, with the site's settings. */
    public static ViewerSession login(PacsServer server) throws Exception {
        ViewerSession session = session(server, PASSWORD);
        // Any answer other than OK aborts, so callers of this method never get a session whose
        // login was refused.
        if (session.loadUserInfo() != ResponseCode.OK) {
            throw new IllegalStateException("login refused");
        }
        // Site defaults are loaded only after the login has been accepted.
        SiteDefaultsLoader.loadSiteDefaults(session);
        return session;
    }

    public static String baseUrl(PacsServer server) {
        // The port is read from the server, since start asks for any free one. The trailing slash
        // is part of the base URL.
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        // args[0] names the target folder; running without it throws. The users file path is
        // printed so it can be handed to the server.
        File dir = new File(args[0]);
        dir.mkdirs();
        System.out.println(write(dir));
    }
}
