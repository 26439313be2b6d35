package com.syrobex.lib.dicomtools;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Methods to generate UIDs
 *
 *
 */
public class Uid {
    
    /** The maximum length of a UID according to the DICOM standard. */
    public static final int UID_MAX_LENGTH = 64;

    /** The organization root UID used to prefix any UID that this library generates. */
    public static final String IMS_UID_ROOT = "1.2.840.114202";
    
    static final String STUDY_UID_ALGORITHM_CODE = "1";
    static final String RANDOM_UID_ALGORITHM_CODE = "2";
    static final String STUDY_AND_TIME_UID_ALGORITHM_CODE = "3";
    static final String STUDY_UID_MD5_ALGORITHM_CODE = "4";
    static final String CONSTANT_UID_ALGORITHM_CODE = "5";
    
    public static final String IMS_IMPLEMENTATION_CLASS_UID = IMS_UID_ROOT + "." + CONSTANT_UID_ALGORITHM_CODE + ".3";
    public static final String SOP_UID_MD5_ALGORITHM_CODE = "6";

    public static final String JAVA_DICOM_DIR_BUILDER_IMPLEMENTATION_CLASS_UID = IMS_UID_ROOT + "." + 
            CONSTANT_UID_ALGORITHM_CODE + ".1";
    public static final String JAVA_DICOM_FILE_IMPLEMENTATION_CLASS_UID = IMS_UID_ROOT + "." + 
            CONSTANT_UID_ALGORITHM_CODE + ".2";

    /**
     * Generates a new SOP instance UID, based on the original SOP instance UID.
     * @param originalUid The core of the new UID.
     * @param sourceAe The source AE title of the image.
     * @param organizationCode The organization code.
     * @return The new SOP instance UID.
     * @throws ParseException If any of the arguments are blank or null.
     */
    public static String getNewSopInstanceUid(
            final String originalUid, final String sourceAe, final String organizationCode) throws ParseException {
        if (StringCheck.isStringBlank(originalUid)) {
            throw new ParseException("Original SOP instance UID is empty or null", 0);
        }
        if (StringCheck.isStringBlank(sourceAe)) {
            throw new ParseException("Source AE is empty or null", 0);
        }
        if (StringCheck.isStringBlank(organizationCode)) {
            throw new ParseException("Organization code is empty or null", 0);
        }
        return getVerifiedUid(getUnverifiedSopInstanceUid(originalUid, sourceAe, organizationCode));
    }
    
    /**
     * Generate a new Study Instance UID from a patient ID and an accession number
     * in combination with a Topic code and an Organization code.
     *
     * @param patientId the DICOM patient ID role.
     * @param accessionNumber the DICOM accession number role.
     * @param topic a project-defined topic code.
     * @param organizationCode the organization code.
     * @return the generated study instance UID.
     * @throws ParseException if the patient ID, organization code or accession number is empty.
     */
    public static String getNewStudyInstanceUid(String patientId, String accessionNumber, String topic,
                                                String organizationCode)
            throws ParseException {
        return getNewStudyInstanceUid(patientId, accessionNumber, topic, organizationCode, false);
    }
    
    /**
     * Generate a new Study Instance UID from a patient ID and an accession number,
     * and optionally a time stamp, in combination with a Topic code and an Organization code.
     *
     * @param patientId the DICOM patient ID role.
     * @param accessionNumber the DICOM accession number role.
     * @param topic a project-defined topic code.
     * @param organizationCode the organization code.
     * @param uidWithTime if true, includes a timestamp, otherwise no timestamp
     * @return the generated study instance UID.
     * @throws ParseException if the patient ID, organization code or accession number is empty.
     */
    public static String getNewStudyInstanceUid(String patientId, String accessionNumber, String topic,
                                                String organizationCode, final boolean uidWithTime)
            throws ParseException {
        String time = "";
    
        if (StringCheck.isStringEmpty(patientId)) {
            throw new ParseException("PatientId is empty or null", 0);
        }
        if (StringCheck.isStringEmpty(organizationCode)) {
            throw new ParseException("OrganizationCode is empty or null", 0);
        }
        if (StringCheck.isStringEmpty(accessionNumber)) {
            throw new ParseException("AccessionNumber is empty or null", 0);
        }
        
        if (uidWithTime) {
            final Calendar now = Calendar.getInstance();
            final DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            time = formatter.format(now.getTime());
        }
        return getVerifiedUid(getUnverifiedStudyInstanceUid(time, patientId, accessionNumber, topic, organizationCode));
    }
    
    static String getUnverifiedStudyInstanceUid(final String time, final String patientId,
            final String accessionNumber, final String topic, final String organizationCode) {
        final StringBuffer core = new StringBuffer();
        if (!StringCheck.isStringEmpty(time)) {
            // With a timestamp, the hashed text begins with that time, so the same patient and
            // accession give a new UID on each call.
            core.append(time).append('?');
        }
        // The '?' separators keep fields apart in the hashed text, so "ab"+"c" and "a"+"bc" hash
        // differently.
        core.append(organizationCode).append('?');
        core.append(patientId).append('?');
        core.append(accessionNumber).append('?');
        core.append(topic);
        return getMd5Uid(STUDY_UID_MD5_ALGORITHM_CODE, core.toString());
    }
    
    static String getUnverifiedSopInstanceUid(final String originalUid, final String sourceAe,
            final String organizationCode) {
        final StringBuffer core = new StringBuffer(originalUid);
        core.append('?').append(organizationCode).append('?').append(sourceAe);
        return getMd5Uid(SOP_UID_MD5_ALGORITHM_CODE, core.toString());
    }
    
    static String getVerifiedUid(String uid) {
    	
    	// Remove zeros from each component that starts with a zero,
    	// keeping its last character.

    	StringBuffer verifiedUid= new StringBuffer();
    	
    	// Split the UID into components that are divided by '.'
    	for (Iterator iter = StringSplit.split(uid, ".").iterator(); iter.hasNext();) {
			String component = (String) iter.next();
			boolean removeLeadingZero = false;
			// Only components longer than one character that start with '0' are rewritten, so a
			// lone "0" component stays as it is.
			if (component.startsWith("0") && component.length() > 1) {
				removeLeadingZero = true;
			}
			
			if (removeLeadingZero) {
				StringBuffer rebuiltComponent= new StringBuffer(component.length());
				// Every '0' before the last character is dropped, not only leading ones, and the
				// last character is kept as is, so "0105" becomes "15" and "000" becomes "0".
				for (int i = 0; i < (component.length() -1); i++) {
					char aChar = component.charAt(i);
					if (aChar != '0') {
						rebuiltComponent.append(aChar);
					}
				}
				rebuiltComponent.append(component.charAt(component.length()-1));
				
				// copy rebuilt into the verified uid.
				component = rebuiltComponent.toString();
			}
			
			verifiedUid.append(component);
            if (iter.hasNext()) {
				verifiedUid.append('.');
			}
			
		}

    	return verifiedUid.toString();
		
	}
    
    /**
     * Checks whether the string is a valid UID according to the DICOM standard.
     *
     * <p>See Part 5, Sect. 9:
     * <ol>
     * <li> UIDs shall have a maximum length of 64 characters.
     * <li> UIDs shall only contain numeric characters and the "." character.
     * <li> Each component of the UID (terms delimited by ".") must be greater than zero and must not have leading zeros.
     * </ol>
     * @param uid The string to be tested.
     * @return {@code true} if the string is valid, {@code false} otherwise.
     */
    public static boolean verifyUid(final String uid) {
    	// The single component "0" would pass the rewrite unchanged, so it is rejected explicitly.
    	if (uid.equals("0")) {
    		return false;
    	}
        // A UID is valid only if it is non-empty digit components joined by single dots, the zero
        // rewrite leaves it unchanged and it is at most 64 characters long.
        return uid.matches("[0-9]+(\\.[0-9]+)*") && getVerifiedUid(uid).equals(uid)
                && uid.length() <= UID_MAX_LENGTH;
    }
    
    /**
     * Generate a new UID of the format <IMS-UID-ROOT>.<algorithm-code>.<date><time>.<random number>.
     * @return the generated UID as a String.
     */
    public static String getRandomUid() {
        final StringBuffer core = new StringBuffer(IMS_UID_ROOT);
        core.append(".");
        core.append(RANDOM_UID_ALGORITHM_CODE);
        core.append(".");
        final Calendar now = Calendar.getInstance();
        final DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        core.append(formatter.format(now.getTime()));
        core.append(".");
        // The random part is a non-negative int, so it never adds a sign to the component.
        final int i = (int) (java.lang.Math.random() * Integer.MAX_VALUE); 
        core.append(i);
        return core.toString();
    }
   
    /**
     * Generates a UID from the MD5 hash of a unit of data.
     *
     * @param algorithmCode
     *            The algorithm code placed after the root UID.
     * @param coreUid
     *            The data that is hashed to build the UID.
     * @return A UID made of the root UID, the algorithm code and the digest
     *         as dot-separated numbers.
     */
    static String getMd5Uid(final String algorithmCode, final String coreUid) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            final IllegalStateException illegalStateException = new IllegalStateException(e.getMessage());
            illegalStateException.setStackTrace(e.getStackTrace());
            throw illegalStateException;
        }
        // The text is encoded with the platform default charset, so non-ASCII input can hash
        // differently on different platforms.
        digest.update(coreUid.getBytes());
        final String uid = new StringBuffer(IMS_UID_ROOT).append('.').append(algorithmCode)
                .append(convertDigest(digest.digest())).toString();
        assert uid.length() <= UID_MAX_LENGTH;
        return uid;
    }

    /**
     * Translate a binary hash digest (8-bit bytes) to an
     * ASCII string of unsigned 32-bit integers.
     *
     * @param bytes the digest that is to be converted.
     * @return the digest in terms of 32-bit unsigned integers,
     * each preceded by a '.' period.
     */
    static String convertDigest(byte[] bytes) {
        StringBuffer digest = new StringBuffer();
        // This makes the first group take the leftover bytes; a 16-byte MD5 digest gives offset 5,
        // so a number is emitted after bytes 3, 7, 11 and 15, four 32-bit values.
        final int offset = 5 - bytes.length % 4;
        long integer = 0;
        for (int i = 0; i < bytes.length; i++) {
            final long unsignedByte = (bytes[i]) & 0xFF;
            // Bytes are accumulated big-endian, so bytes 01 00 00 00 give 16777216.
            integer = integer * (1L << 8) + unsignedByte;
            if ((i + offset) % 4 == 0) {
                digest.append(".");
                digest.append(Long.toString(integer));
                integer = 0;
            }
        }
        assert integer == 0;
        return digest.toString();
    }

}
