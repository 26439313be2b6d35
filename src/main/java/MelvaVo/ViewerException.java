package MelvaVo;

/**
 * General purpose application exception.
 */
public class ViewerException extends java.lang.Exception {

    /**
     * Creates new <code>ViewerException</code> with extra (runtime) details.
     * @param extraDetails Extra String details about the exception e.g. current values of variables
     */
    public ViewerException(String extraDetails) {
        // The detail text becomes the exception message.
        super(extraDetails);
    }

}
