package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents an association connection reply message from the server. Parameters set in this
 * message apply to the duration of the association.
 * 
 */
public class ConnectReplyMessage extends Message implements AnswerableMessage {

    /** Major version of the association protocol used in the stream. */
    private int mMajorVersion = 0;

    /** Minor version of the association protocol used in the stream. */
    private int mMinorVersion = 0;

    /** Length of any buffer used by this message. */
    private int mMaximumBufferLength = 0;

    /**
     * Constructor
     * 
     */
    public ConnectReplyMessage() {

    }

    /**
     * Constructor
     * 
     * @param defaultBufferLength Length of all buffers created for use by this association.
     */
    public ConnectReplyMessage(int defaultBufferLength) {

        setMaximumBufferLength(defaultBufferLength);
    }

    /* (non-Javadoc)
     * @see SolneRix.AnswerableMessage#createAnswerMessage(SolneRix.Association)
     */
    public Message createAnswerMessage(Association association) throws SolneRixException {

        // The base class cannot answer. Receiving this message where an answer is needed fails
        // unless a subclass overrides this method.
        throw new SolneRixException(
                "ConnectReplyMessage must be sub-classed on the client side");
    }

    /**
     * Set up the buffers to be used by the association.
     * 
     * @param association Setup buffers for writing to the external stream.
     */
    private void initializeAssociationBuffer(Association association) {

        association.setupBuffers(getMaximumBufferLength());
    }

    /**
     * {@inheritDoc}
     */
    public final void updateAssociationOnInput(Association association)
            throws SolneRixException {

        // Version checking can only queue a disconnect. The buffers are still set up with the
        // received length either way.
        association.checkVersionCompatibility(getMajorVersionNumber(), getMinorVersionNumber());

        initializeAssociationBuffer(association);
    }

    /**
     * {@inheritDoc} This method initializes the buffer in the association.
     */
    public final void updateAssociationOnOutput(Association association)
            throws SolneRixException {

        initializeAssociationBuffer(association);
    }

    // PROPERTY ACCESSING METHODS...

    /**
     * Returns the major version number of the stream's underlying protocol.
     * 
     * @return The major version number of the stream's underlying protocol.
     */
    public int getMajorVersionNumber() {

        return mMajorVersion;
    }

    /**
     * Returns the minor version number of the stream's underlying protocol.
     * 
     * @return The minor version number of the stream's underlying protocol.
     */
    public int getMinorVersionNumber() {

        return mMinorVersion;
    }

    /**
     * Return the maximum length of the buffer used by the association.
     * 
     * @return The maximum length of the buffer used by the association.
     */
    public int getMaximumBufferLength() {

        return mMaximumBufferLength;
    }

    /**
     * Set the maximum length of the buffer used by the association.
     * 
     * @param maximumBufferLength Set the maximum length of the buffer used by the association.
     */
    public void setMaximumBufferLength(int maximumBufferLength) {

        mMaximumBufferLength = maximumBufferLength;
    }

    // EXTERNALIZATION METHODS...

    /**
     * Reads the fields of this message from the input stream.
     * 
     * @param in Reads the fields of the message from the input stream.
     * @throws IOException Error while reading from input stream.
     * @throws SolneRixException Protocol has been violated.
     */
    public void read(DataInputStream in) throws IOException, SolneRixException {

        // The versions are read as signed shorts, so values above 32767 come back negative.
        mMajorVersion = in.readShort();
        mMinorVersion = in.readShort();
        int maximumBufferLength = in.readInt();
        // The buffer length arrives as a 32-bit int but must fit an unsigned short, from 0 to
        // 65535. Zero is accepted.
        if (maximumBufferLength < 0
                || maximumBufferLength > Association.MAXIMUM_UNSIGNED_SHORT_VALUE) {

            throw new SolneRixException("Invalid maximum buffer length: "
                    + maximumBufferLength);
        }
        setMaximumBufferLength(maximumBufferLength);
    }

    /**
     * Writes the fields of this message to the output stream.
     * 
     * @param stream Writes the fields of the message to the output stream.
     * @throws IOException Error while writing to the output stream.
     * @throws SolneRixException Protocol has been violated.
     */
    public void write(DataOutputStream stream) throws IOException, SolneRixException {

        stream.writeShort(mMajorVersion);
        stream.writeShort(mMinorVersion);
        stream.writeInt(getMaximumBufferLength());
    }

    // CONSTANT METHODS...

    /**
     * Returns the length of a ConnectReplyMessage.
     * 
     * @return The length of a ConnectReplyMessage.
     */
    public int getLength() {

        // The body is two shorts plus one int, so 2 + 2 + 4 = 8 bytes. The leading message code is
        // not included.
        return Association.SIZE_OF_SHORT + Association.SIZE_OF_SHORT
                + Association.SIZE_OF_INT;
    }

    /**
     * The numeric code for this class of message.
     * 
     * @return The numeric code for this class of message.
     */
    public int getCode() {

        return MessageFactory.CONNECT_REPLY_MESSAGE_CODE;
    }

    /* 
     * (non-Javadoc)
     * @see SolneRix.Message#validateMessage(SolneRix.State)
     */
    public void validateMessage(State currentState) throws SolneRixException {

        // This message is valid only while the connection is being established.
        validateMessage(currentState, State.ESTABLISHING_CONNECTION);
    }
}
