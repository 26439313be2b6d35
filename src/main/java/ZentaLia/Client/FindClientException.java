package ZentaLia.Client;

/**
 * A DICOM query (C-FIND) to a remote node failed.
 */
public class FindClientException extends DicomClientException
{
    /**
     * A subclass, so callers that catch DicomClientException also catch failed queries.
     */
    public FindClientException(String message)
    {
        super(message);
    }

    public FindClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
