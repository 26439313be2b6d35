package MelvaVo;

/**
 * Thrown when an upload to the PACS fails; each failure says in getErrorMessage what to tell the
 * user.
 */
public abstract class UploadException extends Exception
{
    public UploadException(String message)
    {
        super(message);
    }

    public UploadException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Each subclass supplies the text to show the user for its own failure.
     */
    public abstract String getErrorMessage();
}
