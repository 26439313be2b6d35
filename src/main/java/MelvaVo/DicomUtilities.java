/*
 * Static helpers for the package: the system name, fixed half-unit and one-unit offsets for
 * doubles, reading one string attribute from a DICOM object, a verification ping to a DICOM
 * server, and turning a user record into a DICOM person name. Each method is stateless, so they
 * can be called in any order.
 */
package MelvaVo;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.VerifyScu;

import UserXml.XmlUser;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Person;

public final class DicomUtilities {
    public static final String ORGANIZATION_NAME = "Example Imaging Company";

    public static String getSystemName() {
        return ProductInfo.getVersion();
    }

    public static double minusHalf(double value) {
        return value - 0.5D;
    }

    public static double minusOne(double value) {
        return value - 1.0D;
    }

    public static double plusHalf(double value) {
        return value + 0.5D;
    }

    public static double plusOne(double value) {
        return value + 1.0D;
    }

    public static String getTagValue(DicomObject dicomObject) throws DicomException {
        return dicomObject.getS(63);
    }

    /**
     * Builds connection parameters with this client's name as the calling identity, then returns
     * whatever the verification SCU's ping reports.
     */
    public static boolean pingDicomServer(String hostname, int port, String aeTitle) {
        DicomConnectionParameters params = new DicomConnectionParameters(hostname, port, aeTitle, HostIdentity.getClientName());
        VerifyScu scu = new VerifyScu(params);
        return scu.ping();
    }

    public static Person toDicomPerson(XmlUser user) {
        // Last and first name are joined with a caret, the DICOM person-name component separator:
        // last "X" and first "Y" give "X^Y". A null part becomes the text "null" through string
        // concatenation.
        return new Person(user.getLastName() + "^" + user.getFirstName());
    }
}
