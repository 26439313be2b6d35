/*
 * Models the request a client sends to set up an Association. Client ID, username and session ID
 * travel as one string: the client ID line, then "Username=" and "SessionID=" lines joined by
 * newlines, followed by the client address and two shorts for the major and minor version. read
 * parses this layout back, write builds it, and getLength must count the same bytes that write
 * emits. On input, the received version pair is checked against the Association, and the answer is
 * a fresh ConnectReplyMessage.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message sent from client to establish an Association.
 */
public class ConnectRequestMessage extends Message implements AnswerableMessage {

    private static final String CLIENT_ID_LINE_SEPARATOR = "\n";
    private static final String CLIENT_ID_KEY_SEPARATOR = "=";
    private static final String USER_NAME_KEY = "Username";
    private static final String SESSION_ID_KEY = "SessionID";

    /**
     * Every string field starts empty, so write and getLength work on a message built with the
     * no-arg constructor.
     */
    private String mClientId = "";
    private String mClientAddress = "";
    /**
     * The version numbers are set only by read; a message built locally writes 0 and 0.
     */
    private int mMajorVersion = 0;
    private int mMinorVersion = 0;
    private String mUsername = "";
    private String mSessionId = "";

    public ConnectRequestMessage() {
        // no-op
    }

    public ConnectRequestMessage(
            String clientId,
            String username,
            String sessionId,
            String clientAddress) {
        
        setClientId(clientId);
        setUsername(username);
        setSessionId(sessionId);
        setClientAddress(clientAddress);
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }
    public String getClientId() {
        return mClientId;
    }
    public void setClientAddress(String clientAddress) {
        mClientAddress = clientAddress;
    }
    public void setUsername(String username) {
        mUsername = username;
    }
    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
    public String getClientAddress() {
        return mClientAddress;
    }
    public int getMajorVersionNumber() {
        return mMajorVersion;
    }
    public int getMinorVersionNumber() {
        return mMinorVersion;
    }
    public String getUsername() {
        return mUsername;
    }
    public String getSessionId() {
        return mSessionId;
    }
    public final void updateAssociationOnInput(Association assoc)
            throws SolneRixException {
        // Only version numbers taken from read make this check meaningful.
        assoc.checkVersionCompatibility(getMajorVersionNumber(), getMinorVersionNumber());
    }

    public Message createAnswerMessage(Association assoc)
    throws SolneRixException {
        return new ConnectReplyMessage(2048);
    }
            
    public void read(DataInputStream dataInput)
    throws IOException, SolneRixException {
        parseClientId(readString(dataInput));
        setClientAddress(readString(dataInput));
        // readShort sign-extends, so a version written above 32767 reads back negative.
        mMajorVersion = dataInput.readShort();
        mMinorVersion = dataInput.readShort();
    }

    private void parseClientId(String instr) {
        // split drops trailing empty strings, so input made only of newlines yields no parts and
        // leaves every field unchanged.
        String[] parts = instr.split(CLIENT_ID_LINE_SEPARATOR);
        if (parts.length < 1) {
            return;
        }

        setClientId(parts[0]);

        for (int i = 1; i < parts.length; i++) {
            // The limit of 2 keeps later "=" in the value, e.g. "SessionID=a=b" gives the session
            // ID "a=b"; lines without "=" are skipped, unknown keys are ignored, and a repeated
            // key keeps its last value.
            String[] subparts = parts[i].split(CLIENT_ID_KEY_SEPARATOR, 2);
            if (subparts.length != 2) {
                continue;
            }

            String key = subparts[0];
            String value = subparts[1];
            if (key.equals(USER_NAME_KEY)) {
                setUsername(value);
            } else
            if (key.equals(SESSION_ID_KEY)) {
                setSessionId(value);
            }
        }
    }

    public void write(DataOutputStream dataOutput)
    throws IOException, SolneRixException {
        // A client ID or username that contains a newline would be split into extra lines by
        // parseClientId on the receiving side.
        StringBuffer buf = new StringBuffer();
        buf.append(getClientId());
        buf.append(CLIENT_ID_LINE_SEPARATOR);
        buf.append(USER_NAME_KEY);
        buf.append(CLIENT_ID_KEY_SEPARATOR);
        buf.append(getUsername());
        buf.append(CLIENT_ID_LINE_SEPARATOR);
        buf.append(SESSION_ID_KEY);
        buf.append(CLIENT_ID_KEY_SEPARATOR);
        buf.append(getSessionId());

        writeString(dataOutput, buf.toString());
        writeString(dataOutput, getClientAddress());
        dataOutput.writeShort(mMajorVersion);
        dataOutput.writeShort(mMinorVersion);
    }

    public int getLength() {
        // This must build the same combined string as write, or the declared length will not match
        // the bytes sent.
        return writeStringLength(getClientId()
                + CLIENT_ID_LINE_SEPARATOR + USER_NAME_KEY + CLIENT_ID_KEY_SEPARATOR + getUsername()
                + CLIENT_ID_LINE_SEPARATOR + SESSION_ID_KEY + CLIENT_ID_KEY_SEPARATOR + getSessionId())
            + writeStringLength(getClientAddress())
            + 4 /* major + minor version */;
    }

    public int getCode() {
        return MessageFactory.CONNECT_REQUEST_MESSAGE_CODE;
    }

    public void validateMessage(State currentState) throws SolneRixException {
        // Passes the state in which a connect request is expected.
        validateMessage(currentState, State.ESTABLISHING_CONNECTION);
    }

}
