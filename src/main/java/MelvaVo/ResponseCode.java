/*
 * Fixed set of named response codes built in the typesafe-enum style. The constructor is private,
 * so the sixteen static instances are the only ones outside code can obtain, and codes can be
 * compared with ==. Each instance keeps its own field name as its message, which toString returns.
 */
package MelvaVo;

public final class ResponseCode {
	public static final ResponseCode OK;
	public static final ResponseCode INVALID_URL;
	public static final ResponseCode DATA_ERROR;
	public static final ResponseCode MAC_AUTHENTICATION_ERROR;
	public static final ResponseCode SID_AUTHENTICATION_ERROR;
	public static final ResponseCode PASSWORD_AUTHENTICATION_ERROR;
	public static final ResponseCode INVALID_USERNAME_PASSWORD;
	public static final ResponseCode ACCOUNT_EXPIRED;
	public static final ResponseCode NEW_ACCOUNT;
	public static final ResponseCode MAX_FAILURES;
	public static final ResponseCode LOCKED_ACCOUNT;
	public static final ResponseCode PASSWORD_EXPIRED;
	public static final ResponseCode SERVER_ERROR;
	public static final ResponseCode UNKNOWN_ERROR;
	public static final ResponseCode UNSUPPORTED;
	public static final ResponseCode OLD_SID;
	/**
	 * Set once by the constructor and never changed.
	 */
	private String message;

	static {
		// Runs once at class initialization; each message equals its field name, so
		// OLD_SID.toString() gives "OLD_SID".
		OK = new ResponseCode("OK");
		INVALID_URL = new ResponseCode("INVALID_URL");
		DATA_ERROR = new ResponseCode("DATA_ERROR");
		MAC_AUTHENTICATION_ERROR = new ResponseCode("MAC_AUTHENTICATION_ERROR");
		SID_AUTHENTICATION_ERROR = new ResponseCode("SID_AUTHENTICATION_ERROR");
		PASSWORD_AUTHENTICATION_ERROR = new ResponseCode("PASSWORD_AUTHENTICATION_ERROR");
		INVALID_USERNAME_PASSWORD = new ResponseCode("INVALID_USERNAME_PASSWORD");
		ACCOUNT_EXPIRED = new ResponseCode("ACCOUNT_EXPIRED");
		NEW_ACCOUNT = new ResponseCode("NEW_ACCOUNT");
		MAX_FAILURES = new ResponseCode("MAX_FAILURES");
		LOCKED_ACCOUNT = new ResponseCode("LOCKED_ACCOUNT");
		PASSWORD_EXPIRED = new ResponseCode("PASSWORD_EXPIRED");
		SERVER_ERROR = new ResponseCode("SERVER_ERROR");
		UNKNOWN_ERROR = new ResponseCode("UNKNOWN_ERROR");
		UNSUPPORTED = new ResponseCode("UNSUPPORTED");
		OLD_SID = new ResponseCode("OLD_SID");
	}

	/**
	 * Private so no other class can create further codes.
	 */
	private ResponseCode(final String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return this.message;
	}
}
