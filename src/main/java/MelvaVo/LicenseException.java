package MelvaVo;

/**
 * An exception thrown when there is a problem with the 
 * license.
 */
public final class LicenseException extends Exception {
	/**
	 * With no argument the message is "License not found".
	 */
	public LicenseException() {
		super("License not found");
	}
	
	public LicenseException(String msg) {
		super(msg);
	}	
}
