package MelvaVo;

/**
 * Thrown when the local DICOM storage database cannot be read or written.
 */
public class StorageException extends Exception
{
    public StorageException(String message)
    {
        super(message);
    }

    public StorageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
