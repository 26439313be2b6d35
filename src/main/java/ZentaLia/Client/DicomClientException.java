package ZentaLia.Client;

/**
 * A DICOM request to a remote node failed.
 */
public class DicomClientException extends Exception
{
    public DicomClientException(String message)
    {
        super(message);
    }

    /**
     * Keeps the lower-level failure as cause for the caller to inspect.
     */
    public DicomClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
