/*
 * Holds the fixed user-facing license text. Each string is assembled when the class loads from the
 * LicenseKeys prefix and suffix. The manager link and the "Finish" sentence are shared pieces,
 * reused inside several messages, so changing one alters every message built from it.
 */
package MelvaVo;

public final class LicenseMessages
{
	/**
	 * The page name is built from the license key suffix, so renaming the suffix changes this link
	 * too.
	 */
	public static final String MANAGER_URL =
		"https://www.vendor.example/en/" + LicenseKeys.LICENSE_KEY_SUFFIX + "_manager.php";
	public static final String PURCHASE_URL =
		"https://www.vendor.example/en/get" + LicenseKeys.LICENSE_KEY_PREFIX + ".php";
	public static final String ESTORE_URL =
		"https://www.vendor.example/en/estore.php";


	/**
	 * The suffix appears twice in this one sentence. The link is wrapped in <u> tags, just as in
	 * LicenseNotOk and LicenseWrongFile.
	 */
	public static final String Expired =
		"Your version of the MelvaVo Workstation " + LicenseKeys.LICENSE_KEY_SUFFIX + " has expired." +
		" You can purchase a valid " + LicenseKeys.LICENSE_KEY_SUFFIX + " from our E-STORE by visiting: <u>" + MANAGER_URL + "</u>.";

	public static final String LicenseNotOk =
		"This " + LicenseKeys.LICENSE_KEY_SUFFIX + " file has been corrupted. "
		+ "Log in to our E-STORE " + LicenseKeys.LICENSE_KEY_PREFIX + " Manager"
		+ " (<u>" + MANAGER_URL + "</u>) to obtain the valid file, or contact our"
		+ " Support Center if you continue to experience difficulty.";

	public static final String LicenseWrongFile =
		"The " + LicenseKeys.LICENSE_KEY_SUFFIX + " does not correspond to this workstation. "
		+ "Log in to our E-STORE " + LicenseKeys.LICENSE_KEY_PREFIX + " Manager"
		+ " (<u>" + MANAGER_URL + "</u>) to obtain the valid file,"
		+ " or contact our Support Center if you continue to experience difficulty.";

	public static final String HELP_MESSAGE =
		"If you need assistance, contact information is available under the Help menu.";

	/**
	 * Shared tail appended to both REGISTERED_MESSAGE and EVALUATION_MESSAGE.
	 */
	private static final String LicenseAddition = " Click \"Finish\" to begin using it.";
	/**
	 * The letter d is appended directly to the suffix, with no space, to form the middle of the
	 * sentence.
	 */
	public static final String REGISTERED_MESSAGE =
		"Congratulations! You have "  + LicenseKeys.LICENSE_KEY_SUFFIX + "d your copy of MelvaVo." + LicenseAddition;

	/**
	 * The two support lines are private and are used only inside SUPPORT_MESSAGE. The phone text
	 * is appended directly after the colon of the first line.
	 */
	private static final String SUPPORT_MESSAGE1 = "For assistance, contact our Support Center at:";
	private static final String SUPPORT_MESSAGE2 = "or visit the Education and Support Center at:";

	public static final String ExpiredMessage = "Your " + LicenseKeys.LICENSE_KEY_SUFFIX + " has expired.";

	public static final String EVALUATION_MESSAGE =
		"Thank you for evaluating MelvaVo. Your temporary " + LicenseKeys.LICENSE_KEY_SUFFIX + " has been installed." + LicenseAddition;

	public static final String INSTALLED_MESSAGE =
		"Your " + LicenseKeys.LICENSE_KEY_SUFFIX + " is installed. You can now start MelvaVo Workstation.";

	/**
	 * Two lines joined by a newline: the phone text sits on the first line, the second support
	 * line on the next.
	 */
	public static final String SUPPORT_MESSAGE =
		SUPPORT_MESSAGE1 + "+1 555 555 0100 ext. 2 (then press 2 again)"
		+ "\n" + SUPPORT_MESSAGE2;

	public static final String NO_FILE_MESSAGE =
		"No " + LicenseKeys.LICENSE_KEY_SUFFIX + " file.";

	public static final String UNABLE_FILE_MESSAGE =
		"Unable to obtain a " + LicenseKeys.LICENSE_KEY_SUFFIX + " file.";

	/**
	 * Built from the key prefix, unlike the neighbouring messages, which use the suffix.
	 */
	public static final String MISSING_MESSAGE =
		LicenseKeys.LICENSE_KEY_PREFIX + " missing";

	/**
	 * The file name is the suffix plus its first three characters as the extension; a suffix
	 * shorter than three characters is padded with blanks.
	 */
	public static final String LICENSE_FILE_NAME =
		LicenseKeys.LICENSE_KEY_SUFFIX + "." + (LicenseKeys.LICENSE_KEY_SUFFIX + "   ").substring(0,3);
	public static final String SUPPORT_URL = "https://support.vendor.example";
}
