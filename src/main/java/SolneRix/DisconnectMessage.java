package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message sent from client or server to indicate that the Association
 * should be terminated.
 */
public class DisconnectMessage extends Message {

    private int mStatus = 0;
    private String mDescription = "";

    /**
     * Constructs a new uninitialized DisconnectMessage.
     */
    public DisconnectMessage() {
    }
    /**
     * Constructs a new DisconnectMessage with specified status and description.
     * @param status Status code to indicate outcome of connection.
     * @param description Textual message describing status.
     */
    public DisconnectMessage(int status, String description) {
        setStatus(status);
        setDescription(description);
    }
    /**
     * Set the message description.
     * @param description Message describing status.
     */
    public void setDescription(String description) {
        mDescription = description;
    }
    /**
     * Get the message description.
     * @return String describing status.
     */
    public String getDescription() {
        return mDescription;
    }
    /**
     * Set status code.
     * @param status Status code to indicate outcome of connection.
     */
    public void setStatus(int status) {
        mStatus = status;
    }
    /**
     * Get status code.
     * @return Status indicating outcome of connection.
     */
    public int getStatus() {
        return mStatus;
    }
    /**
     * {@inheritDoc}
     */
    public final void updateAssociationOnInput(Association assoc)
    throws SolneRixException {
        assoc.recordDisconnectMessage(this);
        // The message is recorded first, so it is kept even when status 4 throws. In that case the
        // exception propagates and stopServicing is not reached here.
        if (getStatus() == 4) {
            throw new SolneRixVersionException(getDescription());
        }
        assoc.stopServicing();
    }

    /**
     * {@inheritDoc}
     */
    public final void updateAssociationOnOutput(Association assoc)
    throws SolneRixException {
        assoc.stopServicing();
    }

    /**
     * {@inheritDoc}
     */
    public void read(DataInputStream dataInput)
    throws IOException, SolneRixException {
        // The status is read unsigned, so 0 to 65535 round-trips. Larger values lose their high
        // bits in writeShort.
        setStatus(dataInput.readUnsignedShort());
        setDescription(readString(dataInput));
    }

    /**
     * {@inheritDoc}
     */
    public void write(DataOutputStream dataOutput)
    throws IOException, SolneRixException {
        dataOutput.writeShort(getStatus());
        writeString(dataOutput, getDescription());
    }

    /**
     * {@inheritDoc}
     */
    public int getLength() {
        // Two bytes of status plus the encoded description length. This must stay in step with
        // write.
        return 2 /*status*/ + writeStringLength(getDescription());
    }

    /**
     * {@inheritDoc}
     */
    public int getCode() {
        return MessageFactory.DISCONNECT_MESSAGE_CODE;
    }

    /**
     * {@inheritDoc}
     */
    public void validateMessage(State currentState)
    throws SolneRixException {
        // no-op as client or server may send this at any time
    }
}
