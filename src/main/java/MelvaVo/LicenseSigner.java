package MelvaVo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.GeneralSecurityException;

/**
 * Generates, reads and verifies licenses for the Application.
 *
 * <p>
 * Note: The delimiter between the feature set and the signature
 * is "Signature=".
 * </p>
 */
public final class LicenseSigner {
   /**
    * Keys are held as raw bytes and hex-encoded again only when they are passed to
    * SignedProperties.
    */
   private static byte[] publicKey = null;
   private static byte[] privateKey = null;
   /**
    * Nothing shown ever sets this to true.
    */
   private static boolean initialized = false;


   private LicenseSigner() {
   }


   /**
    * Get the initialization status.
    */
   public static boolean isInitialized() {
      return initialized;
   }


   /**
    * Set the initialization status
    */
   private static void setInitialized(boolean value) {
      initialized = value;
   }


   /**
    * Sets the private key for signing the tracked features into the
    * license file
    *
    * @param key the private key as a hex encoded String.
    *
    * @see HexCodec#encode(byte [])
    */
   private static void setPrivateKey(final String key) {
      privateKey = HexCodec.decode(key);
   }


   /**
    * Set the public key for verifying the signed feature set in the signed
    * Properties License Object
    *
    * @param key the public key as a hex encoded String.
    *
    * @see HexCodec#encode(byte [])
    */
   public static void setPublicKey(final String key) {
      publicKey = HexCodec.decode(key);
   }


   /**
    * Loads the license file.
    *
    * @return Properties featureSet object (key:value) which contains list of
    * licensed features.
    * @throws LicenseException if the license file cannot be read.
    */
   private static ViewState3 loadLicenseFile(final String licenseFile) throws LicenseException {
      // Any failure, such as a missing file or bad content, becomes a LicenseException without a
      // cause.
      try {
         final BufferedInputStream stream = new BufferedInputStream(new FileInputStream(licenseFile));
         return readLicense(stream);
      } catch (final Exception e) {
         throw new LicenseException();
      }
   }


   /**
    * Read the stream and return the license properties.
    *
    * @param inputStream the stream to parse the license properties from.
    * @throws LicenseException if the license cannot be parsed.
    */
   public static ViewState3 readLicense(final InputStream inputStream) throws LicenseException {
      try {
         return SignedProperties.load(inputStream);
      } catch (final Exception e) {
         throw new LicenseException();
      }
   }


   /**
    * Save and sign the license.
    *
    * @throws GeneralSecurityException
    * @throws IOException
    */
   private static void writeLicenseFile(ViewState3 license, final String file) throws GeneralSecurityException, IllegalArgumentException, IOException {

      // Validated before the FileWriter is created, so an invalid license leaves an existing file
      // untouched.
      validateForSigning(license);

      final FileWriter licens = new FileWriter(file);
      writeLicense(license, licens);
      licens.close(); // Close Writer
   }


   /**
    * Sign the license in the given writer.
    *
    * @param license the license to sign  
    * @param writer the writer to use for writing out the signed license.
    * @throws GeneralSecurityException on invalid private key
    * @throws IllegalArgumentException if the license has no flagged entries.
    */
   private static void writeLicense(ViewState3 license, final Writer writer) throws GeneralSecurityException, IllegalArgumentException, IOException {

      // The canonical form is what gets signed, while the readable non-canonical form is what gets
      // written. The signature line "Signature=<digest>" always goes last.
      validateForSigning(license);
      // Create Canonical Form Properties
      String canonical = null;
      String uncanonical = null;
      try {
         canonical = SignedProperties.store(license, false, false);
         uncanonical = SignedProperties.store(license, true, false);
      } catch (final Exception e) {
         throw new GeneralSecurityException(e.getMessage());
      }

      // Save Non-Canonical Properties
      writer.write(uncanonical);

      // Sign Canonical Properties
      final String digest = SignedProperties.sign(canonical, HexCodec.encode(privateKey));

      // Save Digest
      writer.write("Signature=" + digest);
      writer.flush();
   }


   /**
    * Tests if a license is valid.
    *
    * @return true if license is valid; false otherwise
    * @throws GeneralSecurityException if public key is not set
    */
   public static boolean verifyLicense(final ViewState3 license) throws GeneralSecurityException {
      if (publicKey == null) {
         throw new GeneralSecurityException("Public key is not initialized.");
      }
      try {

         // license.title holds the stored signature. A null or blank title means the license is
         // unsigned, so it is reported invalid instead of throwing.
         final String base64EncodedSignature = license.title;
         if (base64EncodedSignature == null || base64EncodedSignature.trim().length() == 0) {
            return false;
         }

         // Passing true as the third argument rebuilds the same canonical text the signer used. If
         // the two forms differ, every license fails verification.
         final String strProperty = SignedProperties.store(license, false, true);

         return SignedProperties.verify(strProperty, base64EncodedSignature, HexCodec.encode(publicKey));
      } catch (final Exception e) {
         return false;
      }
   } // end verifyLicense


   /**
    * Validate a license for signing.
    * @param license 
    * @throws GeneralSecurityException if the private key is missing
    * @throws IllegalArgumentException if the license has no flagged features.
    */
   private static void validateForSigning(ViewState3 license) throws GeneralSecurityException, IllegalArgumentException {
      // Signing needs a private key and at least one flagged feature.
      if (privateKey == null) {
         throw new GeneralSecurityException("Private key is not initialized.");
      }
      if (!license.hasFlaggedEntry()) {
         throw new IllegalArgumentException("The license should contain at least one feature.");
      }
   } // end validateForSigning
}
