/*
 * Immutable value object holding the four settings needed to open an association: host, port,
 * called AE title and calling AE title. Scu's constructor unpacks it into its own fields. equals
 * and hashCode compare all four values, so instances can serve as map or set keys.
 */
package ZentaLia.Services;

/**
 * All parameters necessary to establish a connection to a DICOM SCP.
 *
 */
public class DicomConnectionParameters {
    private final String mHost;
    private final int mPort;
    private final String mCalledAe;
    private final String mCallingAe;

    public DicomConnectionParameters(String host, int port, String calledAe, String callingAe) {
        mHost = host;
        mPort = port;
        mCalledAe = calledAe;
        mCallingAe = callingAe;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getCalledAe() {
        return mCalledAe;
    }

    public String getCallingAe() {
        return mCallingAe;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("DicomConnectionParameters: ")
                .append(" Host: ").append(mHost)
                .append(" Port: ").append(mPort)
                .append(" CalledAe: ").append(mCalledAe)
                .append(" CallingAe: ").append(mCallingAe)
                .toString();
    }

    @Override
    public int hashCode() {
        // Combines the three string hashes and the raw port with XOR. host, calledAe and callingAe
        // must be non-null here and in equals, or a NullPointerException is thrown.
        return mHost.hashCode() ^ mPort ^ mCalledAe.hashCode() ^ mCallingAe.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if (! (obj instanceof DicomConnectionParameters)) {
            return false;
        }

        DicomConnectionParameters that = (DicomConnectionParameters)obj;
        return mPort == that.mPort && mCalledAe.equals(that.mCalledAe) && mCallingAe.equals(that.mCallingAe) && mHost.equals(that.mHost);
    }
}
