package GalmeVik;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class serves as a wrapper around the <code>java.net.InetAddress</code>
 * class to provide information about the local host.
 */
public final class LocalHost {

	/**
	 * Returns the IP address for the local host.
	 * @return The IP address for the local host.
	 */
	public static String getAddress() {
		try {
			// A local host that cannot be resolved becomes an AssertionError, so callers never
			// handle a checked exception.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new AssertionError("Error getting IP address of local host: " + e);
		}
	}
	
	/**
	 * Returns the long name for the local host.
	 * @return The long name for the local host.
	 */
	public static String getLongName() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			throw new AssertionError("Error getting long name of local host: " + e);
		}
	}
	
	/**
	 * Returns the short name for the local host.
	 * @return The short name for the local host.
	 */
	public static String getShortName() {
		try {
			String name = InetAddress.getLocalHost().getHostName();
			// The short name is everything before the first dot. For example, "alpha.beta.gamma"
			// gives "alpha", and a name without a dot is returned whole.
			int ix = name.indexOf('.');
			if (ix == -1) {
				return name;
			}
			return name.substring(0, ix);
		} catch (UnknownHostException e) {
			throw new AssertionError("Error getting short name of local host: " + e);
		}
	}
	
 	// NON-PUBLIC AND TEST METHODS
    private static void println(String text) {
        System.out.println(text);
    }
    
    /**
     * Prints all three values for a manual check from the command line.
     */
    public static void main(String[] args) {
        println("IP address: " + getAddress());
        println("long name : " + getLongName());
        println("short name: " + getShortName());    	
    }
}
