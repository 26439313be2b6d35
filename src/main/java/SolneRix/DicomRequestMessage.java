package SolneRix;

/**
 * Message used to query a J2C DICOM server for a list of DICOM instances matching
 * arguments specified in the message.
 */
public class DicomRequestMessage extends MapMessage implements AnswerableMessage {

    private static final String SERIES_INSTANCE_UID_KEY    = "SeriesInstanceUid";
    private static final String SOP_INSTANCE_UID_KEY       = "SopInstanceUid";
    private static final String TEST_MESSAGE               = "TestMessage";

    /**
     * Constructs a new uninitialized DicomRequestMessage.
     */
    public DicomRequestMessage() {
    }

    /**
     * Constructs a new DicomRequestMessage with a seriesInstanceUID and sopInstanceUID.
     */
    public DicomRequestMessage(String seriesInstanceUid,
                               String sopInstanceUid)
    {
        this();

        setSeriesInstanceUid(seriesInstanceUid);
        setSopInstanceUid(sopInstanceUid);
    }

    /**
     * {@inheritDoc}
     * This method must be overridden by server-side subclasses.
     */
    public Message createAnswerMessage(Association assoc)
    throws SolneRixException {
        // The base class only builds and sends requests. Answering needs a server-side subclass,
        // so calling this on the base class always throws.
        throw new SolneRixException(
                getClass().getName() + " must be sub-classed on the server side");
    }

    /**
     * {@inheritDoc}
     */
    public int getCode() {
        return MessageFactory.DICOM_REQUEST_MESSAGE_CODE;
    }

    /**
     * Sets the series instance UID to be queried.
     */
    public void setSeriesInstanceUid(String seriesInstanceUid) {
        // Values are stored as map entries under fixed keys, so sender and receiver must use the
        // same key spelling.
        addEntry(SERIES_INSTANCE_UID_KEY, seriesInstanceUid);
    }

    /**
     * Sets the SOP instance UID to be queried.
     */
    public void setSopInstanceUid(String sopInstanceUid) {
        addEntry(SOP_INSTANCE_UID_KEY, sopInstanceUid);
    }

    /**
     * Indicates that in response to this message the requested DICOM images must not be used for
     * diagnostic purposes. Default if not set is false, meaning that images can be used
     * for diagnosis.
     */
    public void setTestMessage(boolean test) {
        // The flag is stored as the string "true" or "false".
        addEntry(TEST_MESSAGE, Boolean.toString(test));
    }

    /**
     * Gets the series instance UID for this message.
     */
    public String getSeriesInstanceUid() {
        return getValue(SERIES_INSTANCE_UID_KEY);
    }

    /**
     * Gets the SOP instance UID for this message.
     */
    public String getSopInstanceUid() {
        return getValue(SOP_INSTANCE_UID_KEY);
    }

    /**
     * Returns the test flag of this message, or false if it has not been set.
     */
    public boolean isTestMessage() {
        // An absent entry means false. Boolean.valueOf treats any text other than "true" (ignoring
        // case) as false.
        final String value = getValue(TEST_MESSAGE);
        if (value == null) {
            return false;
        }
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    public void validateMessage(State currentState) throws SolneRixException {
        validateMessage(currentState, State.ESTABLISHING_REQUEST);
    }
}
