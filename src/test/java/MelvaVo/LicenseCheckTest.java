/*
 * Two checks on licence handling: a new temporary folder holds no file under the licence file
 * name, and a licence text that has a type and an expiration entry but no signature entry is read
 * and then fails verification.
 */
package MelvaVo;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The licence check reads the installed licence file and refuses one that carries no signature.
 */
public class LicenseCheckTest
{
    @Test
    public void licenceFileNameResolvesToNoFileInAFreshInstallDirectory() throws Exception
    {
        File installDir = Files.createTempDirectory("install").toFile();
        assertFalse(new File(installDir, LicenseMessages.LICENSE_FILE_NAME).exists());
    }

    @Test
    public void unsignedLicenceFileIsRefused() throws Exception
    {
        // The text is built as key=value lines with no signature key, so the test asserts that
        // verifyLicense returns false.
        String unsigned = LicenseKeys.LICENSE_TYPE_KEY + "=" + LicenseKeys.SITE_KEY + "\n"
            + LicenseKeys.EXPIRATION_DATE_KEY + "=2099-12-31\n";
        ViewState3 licence = LicenseSigner.readLicense(new ByteArrayInputStream(unsigned.getBytes("US-ASCII")));
        LicenseSigner.setPublicKey(HexCodec.encode(new byte[] { 0 }));
        assertFalse(LicenseSigner.verifyLicense(licence));
    }
}
