/*
 * Checked exception that carries the request message and the numeric status of a DIMSE response.
 * Its accessors read the SOP class UID and the command from the request's header.
 */
package ZentaLia.Services;

/**
 * A DIMSE exception.
 *
 * Basically any non-Success status in a DIMSE response will trigger this exception to be thrown.
 *
 */
public class DimseException extends Exception {
    private DimseMessage mRequest;
    private int mStatus;

    public DimseException(DimseMessage request, Integer status) {
        mRequest = request;
        // A null status is stored as -1, which toString prints as ffffffff.
        mStatus = (status == null) ? -1 : status.intValue();
    }
    
    public DimseMessage getRequest() {
        return mRequest;
    }
    
    public int getStatus() {
        return mStatus;
    }
    
    public String getRequestedSopClassUid() {
        // mRequest must be non-null for this method and getCommand, or they throw.
        return (String) mRequest.getHeader().get(2);
    }
    
    public Object getCommand() {
        return mRequest.getHeader().get(3);
    }
    
    @Override
    public String toString() {
        return new StringBuffer()
                .append("DimseException: status code = 0x").append(Integer.toHexString(mStatus))
                .append(" request =\n")
                .append(mRequest)
                .toString();
    }
}
