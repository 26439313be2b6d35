package LandeNor;

/**
 * A control file could not be read, or lacks a section or value that is required.
 */
public class ControlFileException extends Exception
{
    /**
     * Holds only a message. Read puts the source name and line number into it.
     */
    public ControlFileException(String message)
    {
        super(message);
    }
}
