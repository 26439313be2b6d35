package Notification;

/**
 * A TransferMode indicates how a notification is to be transferred.
 * 
 */
public class TransferMode {

    /** Indicates a normal transfer mode.  This mode makes no special guarantees.
     */
	public static final TransferMode NORMAL = new TransferMode("NORMAL");
    
    /**
     * Indicates that the notification should be sent protected.
     */
	public static final TransferMode PROTECTED = new TransferMode("PROTECTED");

    /**
     * Only the two constants exist, since the constructor is private; compare modes by reference.
     */
    private final String mModeName;
	
	private TransferMode(String name) {
		mModeName = name;
	}

	/**
	 * Gives the same name as getName, so modes print readably when logged.
	 */
	public String toString() {
		return mModeName;
	}
	
	/**
	 * Returns the name of this transfer mode.
	 */
	public String getName() {
		return mModeName;
	}
	

}
