package SolneRix;

import TimeUtilities.StopWatch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An association is a logical connection between a client and server application.
 * 
 * After the association is created but before the streaming begins, the association must be
 * negotiated. This is done using the ConnectRequest and ConnectReply message pair. This
 * negotiation is used to establish parameters important to the streaming protocol.
 * 
 */
public abstract class Association {

    /**
     * A status returned from DisconnectMessage indicating that disconnect occurred normally.
     */
    public static final int NORMAL_STATUS = 0;

    /**
     * A status returned from DisconnectMessage indicating that disconnect occurred after a
     * protocol violation.
     */
    public static final int SERIES_ERROR_STATUS = 1;

    /**
     * A status returned from DisconnectMessage indicating that disconnect occurred through an
     * error involving data streams.
     */
    public static final int CODESTREAM_ERROR_STATUS = 2;

    /**
     * A status returned from DisconnectMessage indicating that disconnect occurred because of an
     * abnormal programming condition.
     */
    public static final int ABNORMAL_STATUS = 3;

    /**
     * A status returned from DisconnectMessage indicating that disconnect occurred because the
     * protocol versions were not compatible.
     */
    public static final int INCOMPATIBLE_VERSION = 4;

    /** Default buffer length. */
    static final int DEFAULT_BUFFER_LENGTH = 2048;

    /** Association protocol major version number. */
    static final int MAJOR_VERSION_NUMBER = 0;

    /** Association protocol minor version number. */
    static final int MINOR_VERSION_NUMBER = 0;

    /** Constant for binary processing. */
    static final int BITS_PER_BYTE = 8;

    /** Constant for binary processing. */
    static final int SIZE_OF_INT = 4;

    /** Constant for binary processing. */
    static final int SIZE_OF_SHORT = 2;

    /** Maximum value for unsigned 16-bit integer. */
    static final int MAXIMUM_UNSIGNED_SHORT_VALUE = 65535;

    /** Maximum number of milliseconds to process incoming messages before handling events. */
    static final long MAXIMUM_PROCESS_LOOP_TIME = 100;

    /** Stream from which Association messages are read. */
    private DataInputStream mInput;

    /** Stream to which Association messages are written. */
    private DataOutputStream mOutput;

    /** Used to create Association messages from streams. */
    private MessageFactory mMessageFactory;

    /** State of the Association: connected, disconnecting, etc. */
    private State mAssociationState = State.UNCONNECTED;

    /** The disconnect message to send or the one that was received. */
    private DisconnectMessage mDisconnectMessage = null;

    /**
     * Indicates that this side of the association wants to initiate disconnect.
     */
    private boolean mRequestDisconnect = false;

    /** Length of the input buffer to create for this stream. */
    private int mMaximumBufferLength = 1024;

    /** Output buffer used by this connection. */
    private byte[] mOutputBuffer;

    /** Number of bytes written by this class. */
    private long mBytesWritten = 0;

    /** Number of bytes read by this class. */
    private long mBytesRead = 0;

    /** Measures total amount of time this class is connected to a server. */
    private final StopWatch mTimeConnected;

    /** Measures how long this class waits for other parties to send data. */
    private final StopWatch mTimePaused;

    /** Measures how long this class reads data by waiting on an input stream. */
    private final StopWatch mTimeReading;

    /** Indicates whether it is ok to send data to the server. */
    private boolean mOkToSend = true;

    /** Responsible for reading from the input stream and storing messages. */
    private AssociationReader mReader;

    /** Represents the current connection state. */
    static class ConnectionState {

        /** Before the <code>serviceAssociation</code> method is called for the first time. */
        static ConnectionState INITIAL = new ConnectionState("INITIAL");

        /** Association can send and read messages. */
        static ConnectionState SERVICING = new ConnectionState("SERVICING");

        /** Disconnect has been indicated but all messages have not yet been sent. */
        static ConnectionState SHUTTING_DOWN = new ConnectionState("SHUTTING_DOWN");

        /** The entire servicing process has finished. */
        static ConnectionState FINISHED = new ConnectionState("FINISHED");

        /** The name of the connection state. */
        private String mName;

        /**
         * Constructor
         * 
         * @param name The name of the connection state.
         */
        private ConnectionState(String name) {

            mName = name;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {

            return mName;
        }
    }

    /** The connection state for this association. */
    private volatile ConnectionState mConnectionState = ConnectionState.INITIAL;

    /** Counts the number of pause requests for which a resume has not been issued. */
    private int mPauseCounter = 0;

    /** Stores the next <code>PauseRequestMessage</code> or <code>ResumeRequestMessage</code> to be sent. */
    private Message mPauseMessage = null;

    /**
     * <code>True</code> if a message of class <code>NoDataToSendMessage</code> should be sent when
     * the normal output created by <code>createOutgoingMessage</code> is empty. Subclasses should call
     * <code>setSendNoDataMessages</code> to activate this feature of the association protocol.
     */
    private boolean mShouldSendNoDataMessages = false;

    /**
     * <code>True</code> if a NoDataToSendMessage has already been sent. This is used so that at most
     * one NoDataToSendMessage is sent until another message is received.
     */
    private boolean mNoDataMessageAlreadySent = false;

    /** Set to <code>true</code> when the streams are closed. */
    private volatile boolean mIsClosed;

    /**
     * Keeps track of the amount of work to do within the process loop. Works best if this holds an
     * exact count but does not have to be precise.
     */
    private volatile int mWorkCounter = 1;

    /**
     * Constructor.
     * 
     * @param in Stream from which messages are read.
     * @param out Stream to which messages are written.
     * @param messageFactory Creates messages from the input stream.
     */
    public Association(InputStream in, OutputStream out, MessageFactory messageFactory) {

        this(in, out, messageFactory, StopWatch.DEFAULT_STOP_WATCH_FACTORY);
    }

    /**
     * Constructor.
     * 
     * @param in Stream from which messages are read.
     * @param out Stream to which messages are written.
     * @param messageFactory Creates messages from the input stream.
     * @param factory Creates the StopWatch objects.
     */
    public Association(InputStream in, OutputStream out, MessageFactory messageFactory,
            StopWatch.StopWatchFactory factory) {

        // The input and output streams are wrapped in buffers, so nothing reaches the peer until
        // writeMessage flushes.
        mInput = new DataInputStream(new BufferedInputStream(in));
        mOutput = new DataOutputStream(new BufferedOutputStream(out));

        mMessageFactory = messageFactory;
        mIsClosed = false;

        // Create timers
        mTimeConnected = factory.createStopWatch();
        mTimePaused = factory.createStopWatch();
        mTimeReading = factory.createStopWatch();
    }

    /**
     * Close all input and output streams. Calling this method should not need to be used except in
     * unusual situations. This method can be called by finalize to close the streams if the user
     * has not used the Association to complete the protocol.
     */
    public void close() {

        if (!mIsClosed) {

            // The flag is set before the streams are closed, so a failed close is never retried
            // and finalize will not close again.
            mIsClosed = true;
            try {

                // Output closes before input. If closing output throws, input is left open,
                // because both closes share one try block.
                mOutput.close();
                mInput.close();

            } catch (IOException e) {

                trace("Unexpected exception closing input or output stream: " + e);

            }
        }
    }

    /**
     * Returns true if and only if the streams used by this association have been closed.
     * 
     * @return True if and only if the streams used by this association have been closed.
     */
    public boolean isClosed() {

        return mIsClosed;
    }

    /**
     * Closes the streams if they have not yet been closed.
     */
    protected void finalize() {

        try {

            if (!mIsClosed) {

                close();
            }

        } catch (Exception ex) {

            // Ignore exception
        }
    }

    /**
     * Stop watch used to measure how long the association is connected.
     * 
     * @return Stop watch used to measure how long the association is connected.
     */
    protected StopWatch getConnectionStopWatch() {

        return mTimeConnected;
    }

    /**
     * Return the stop watch used to measure how long the association is paused.
     * 
     * @return The stop watch used to measure how long the association is paused.
     */
    protected StopWatch getPauseStopWatch() {

        return mTimePaused;
    }

    /**
     * Return the stop watch user to measure how long the association is reading messages.
     * 
     * @return The stop watch user to measure how long the association is reading messages.
     */
    protected StopWatch getReadStopWatch() {

        return mTimeReading;
    }

    /**
     * Create a message to send to the remote part of the association.
     * 
     * @return The message to write to the output stream or <code>null</code> if no message needs
     *        to be written.
     */
    protected abstract Message createOutgoingMessage();

    /**
     * This method is called once during each loop. The loop may have just sent a message or be
     * idly waiting for data to send and incoming messages to arrive. This method can do some work
     * in the same thread, at the expense of increased latency for outgoing messages or it can
     * create other threads or schedule other threads to do work so it doesn't slow this loop.
     */
    protected abstract void handleNextIteration();

    /**
     * Write a debug message to the logging method.
     * 
     * @param message Information recorded to the debug level.
     */
    public abstract void debug(String message);

    /**
     * Write a trace message to the logging method.
     * 
     * @param message Information recorded to the trace level.
     */
    public abstract void trace(String message);

    /**
     * Write an error message to the logging method.
     * 
     * @param message Information recorded to the error level.
     * @param ex Exception that occurred.
     */
    public abstract void error(String message, Throwable ex);

    /**
     * Indicate that disconnection should occur at the next available opportunity.
     * 
     * @param msg The disconnect message to send.
     */
    public void setDisconnectMessage(DisconnectMessage msg) {

        // Only the first disconnect message wins. Later calls, including one for a message already
        // received from the peer, are ignored and do not set the request flag.
        if (mDisconnectMessage != null) {

            return;
        }

        // The flag is set and the reader is woken so that the service loop sees the request on its
        // next iteration instead of blocking in getIncomingMessage.
        mDisconnectMessage = msg;
        mRequestDisconnect = true;
        wakeup();
    }

    /**
     * Records the disconnect message if it was parsed in the reading thread.
     * 
     * @param msg The disconnect message that was received.
     */
    void recordDisconnectMessage(DisconnectMessage msg) {

        // Unlike setDisconnectMessage, this does not set the request flag. A received disconnect
        // is recorded but is not echoed back by the service loop.
        if (mDisconnectMessage != null) {

            return;
        }

        mDisconnectMessage = msg;
    }

    /**
     * Returns the disconnect message describing the reason for disconnect.
     * 
     * @return The disconnect message describing the reason for disconnect.
     */
    public DisconnectMessage getDisconnectMessage() {

        return mDisconnectMessage;
    }

    /**
     * Returns true if this side has requested a disconnect.
     * 
     * @return True if this side has requested a disconnect.
     */
    private boolean doDisconnect() {

        return mRequestDisconnect;
    }

    /**
     * Used to stop the servicing loop.
     * 
     */
    public void stopServicing() {

        setConnectionState(ConnectionState.SHUTTING_DOWN);

    }

    /**
     * Return a new input buffer that is used when loading messages from the input stream. Note that
     * on the client-side, the buffer length is only valid after the ConnectRequestMessage and
     * ConnectReplyMessage have been completely read from the input and ouput streams.
     * 
     * @return A new input buffer of the maximum buffer length.
     */
    public byte[] getInputBuffer() {

        // A fresh array is returned on each call, so a message may keep its buffer after the next
        // message is read. The length is the default 1024 until setupBuffers runs.
        return new byte[mMaximumBufferLength];
    }

    /**
     * Return the output buffer that is used when writing messages to the output streams. Note that
     * on the client-side, the output buffer is only valid after the ConnectRequestMessage and
     * ConnectReplyMessage have been completely read from the input output streams.
     * 
     * @return The output buffer that is used when writing messages to the output streams or
     *        <code>null</code> if the buffers have not yet been set.
     */
    public byte[] getOutputBuffer() {

        return mOutputBuffer;
    }

    /**
     * Sets up the buffers used by this association.
     * 
     * @param defaultMaximumBufferLength Maximum buffer length held by this association.
     */
    public void setupBuffers(int defaultMaximumBufferLength) {

        // Set the maximum buffer length
        mMaximumBufferLength = defaultMaximumBufferLength;

        // Allocate the output buffer.
        mOutputBuffer = new byte[mMaximumBufferLength];
    }

    /**
     * The state of the Association.
     * 
     * @return The state of the Association.
     */
    protected State getState() {

        return mAssociationState;
    }

    /**
     * Advance to the next state using the information from the message.
     * 
     * @param msg Contains the state the next time that getState() is called.
     */
    protected void advanceState(Message msg) {

        // The state returned by the message replaces the current one. Validation against the old
        // state must therefore happen before this call, as processIncomingMessages does.
        mAssociationState = mAssociationState.getNextState(msg);
    }

    /**
     * Write a message to the output stream.
     * 
     * @param msg The message to write to the output stream.
     * @throws J2cAbruptDisconnectException
     *             Connection was lost or writing to the output stream encountered an error.
     * @throws SolneRixException Protocol has been violated.
     */
    protected void writeMessage(Message msg) throws SolneRixException {

        try {

            // Each frame is a 16-bit code followed by the message body. The byte count below
            // assumes the body length equals getLength(). For a ConnectReplyMessage that is 2 + 8
            // = 10 bytes.
            mOutput.writeShort(msg.getCode());
            msg.write(mOutput);

            mOutput.flush();

            mBytesWritten += SIZE_OF_SHORT + msg.getLength();

        } catch (IOException e) {

            // Once the peer has sent a disconnect, its side may already be closed, so a write
            // error is only traced and not treated as an abrupt disconnect. mReader must already
            // exist here.
            if (!mReader.hasReceivedDisconnect()) {

                throw new J2cAbruptDisconnectException(e);

            } else {

                trace("Unimportant write error: " + e + " (reader has received DisconnectMessage)");
            }
        }
    }

    /**
     * Set the current connection state.
     * 
     * @param connectionState Value of the new connection state.
     */
    void setConnectionState(ConnectionState connectionState) {

        mConnectionState = connectionState;
    }

    /**
     * Return true if the association is currently servicing messages.
     * 
     * @return <code>true</code> if association is currently servicing messages.
     */
    boolean isServicing() {

        return mConnectionState == ConnectionState.SERVICING;
    }

    /**
     * Return true if the association is currently shutting down.
     * 
     * @return <code>true</code> if the association is shutting down.
     */
    boolean isShuttingDown() {

        return mConnectionState == ConnectionState.SHUTTING_DOWN;
    }

    /**
     * @return True unless servicing has finished or has not yet started.
     */
    boolean isActive() {

        ConnectionState connectionState = mConnectionState;
        // The volatile field is read once into a local, so both comparisons test the same value
        // even if another thread changes the state in between.
        return connectionState == ConnectionState.SERVICING
                || connectionState == ConnectionState.SHUTTING_DOWN;
    }

    /**
     * Services the association until it disconnects or a DisconnectMessage is received.
     * 
     * @throws SolneRixException Protocol has been violated.
     */
    public void serviceAssociation() throws SolneRixException {

        setConnectionState(ConnectionState.SERVICING);
        mTimeConnected.start();

        try {

            // Service the association's message flow until it finishes.
            serviceLoop();

            // The reader is told to stop queueing before the wait. putIncomingMessage stops
            // blocking once the state is no longer SERVICING.
            setConnectionState(ConnectionState.SHUTTING_DOWN);

            if (mReader != null) {

                // Wait for the reader to stop so that closing will be processed properly.
                mReader.waitForShutdown();
            }

            // FINISHED is reached only on normal completion. After an exception the state stays as
            // it was.
            setConnectionState(ConnectionState.FINISHED);

        } catch (SolneRixException e) {

            // Try to disconnect the association but don't allow an exception
            // to occur if that fails.
            try {

                // A best-effort abnormal disconnect is sent on a protocol error. Any failure is
                // swallowed so the original exception is the one rethrown.
                DisconnectMessage disconnectMessage = new DisconnectMessage(ABNORMAL_STATUS,
                        "Exception in serviceAssociation: " + e.getMessage());
                writeMessage(disconnectMessage);

            } catch (Throwable t) {

                // Ok, we couldn't write the message. We'll just have to eat the exception.
            }

            // Pass the exception up the chain
            throw e;

        } finally {

            // The connection timer stops and stats are logged on every exit path, including
            // exceptions.
            mTimeConnected.stop();
            logConnectionStats();
        }
    }

    /**
     * Service the client-side or server-side of the association until it finished.
     * 
     * @throws SolneRixException Protocol has been violated.
     */
    private void serviceLoop() throws SolneRixException {

        // Create the background reader thread
        trace("Creating a read thread");
        // The reader must exist before the loop, because processIncomingMessages and writeMessage
        // use mReader without a null check.
        createReadThread();

        // Service until complete
        while (isServicing()) {

            // Let read and write threads get some CPU time.
            Thread.yield();

            Message msg = null;
            AnswerableMessage answerable = null;

            // Get any messages from the incoming queue and process them.
            answerable = processIncomingMessages();

            // Perform any processing needed for this iteration.
            handleNextIteration();

            // Check for shutting down.
            if (isShuttingDown()) {

                // msg is always null at this point, so this branch has no effect on what is sent.
                msg = null;
            }

            // A requested disconnect takes precedence over any other message.
            if (doDisconnect()) {

                // Disconnect is checked after incoming messages are handled, so a disconnect
                // requested during processing is sent in the same iteration.
                msg = getDisconnectMessage();
            }

            // Send an answer message if requested and there is no disconnect message to be sent.
            if (msg == null && answerable != null) {

                msg = answerable.createAnswerMessage(this);
            }

            // It is ok to send if we're not in data exchange mode or if we've not been requested to
            // pause transmission.
            if (msg == null && (isOkToSend() || getState() != State.DATA_EXCHANGE)) {

                // Outside DATA_EXCHANGE, outgoing messages are allowed even while paused, so
                // connection negotiation is never blocked by a pause.
                msg = createOutgoingMessage();
            }

            // If null is returned and a pause or resume request is queued, queue it up.
            if (msg == null && mPauseMessage != null) {

                // The lock matches pause() and resume(), so the pending message is taken and
                // cleared atomically and a newer request is never lost between the read and the
                // clear.
                synchronized (this) {

                    msg = mPauseMessage;
                    mPauseMessage = null;
                }
            }

            // At this point, we've either got a message to send or we need to wait for some
            // more input before we can determine whether to send data.
            decrementWorkCounter();
            // Every iteration consumes one unit of work. Sending a message adds one back, so the
            // next getIncomingMessage does not block while output may still be pending.
            if (msg != null) {

                // If there is data to send then there is more work to commence even when the work
                // counter is decremented during the next iteration.
                incrementWorkCounter();
            }

            // If there is no message to be sent, send a no data message if requested.
            if (msg == null) {

                // A no-data message does not count as work, so after sending it the loop can block
                // waiting for input.
                msg = getNoDataToSendMessage();
            }

            // Write messages if they are not null.
            if (msg != null) {

                writeMessage(msg);
                // A sent disconnect is logged here. The loop itself ends only when the state
                // leaves SERVICING.
                handleDisconnectMessage(msg);
                // The output hook runs after the write succeeds. For a ConnectReplyMessage this
                // sizes the output buffer from the negotiated length.
                msg.updateAssociationOnOutput(this);
            }
        }

        try {

            // Only output is closed here. Input stays open so the reader thread can see end of
            // stream or the peer's closing messages.
            mOutput.close();

        } catch (IOException e) {

            trace("Unexpected exception when closing output: " + e.toString());
            // We don't want to throw a protocol exception, but we'll log it.
        }

        trace("Stopped servicing");
    }

    /**
     * Process all incoming messages.
     * 
     * @return answerable Returns a the last AnswerableMessage processed.
     * @throws SolneRixException Protocol has been violated.
     */
    private AnswerableMessage processIncomingMessages() throws SolneRixException {

        AnswerableMessage answerable = null;

        // Don't process messages for a lengthy period of time.
        // If messages are not processed then write responses are delayed.
        long startTime = System.currentTimeMillis();
        Message msg = null;

        long timeUsed = 0;

        // Stop the incoming queue from receiving more messages while the queue is being
        // processed to ensure that the process loop will end.
        if (mReader.hasIncomingMessage()) {

            // Suspension is set only when the queue is non-empty. It stops the reader from adding
            // messages mid-batch, which keeps the batch finite.
            mReader.suspendReading();
        }

        do {

            // This call may block when the queue is empty and there is no work. It throws once the
            // reader has finished and no messages remain.
            msg = mReader.getIncomingMessage();
            if (null != msg) {

                // A message is validated against the state before it is processed or the state
                // advances. An invalid message throws and aborts servicing.
                msg.validateMessage(mAssociationState);

                // A message has been received, so a new NoDataToSendMessage can be sent.
                mNoDataMessageAlreadySent = false;

                // Process the message and let it update the association.
                msg.process(this);

                msg.updateAssociationOnInput(this);

                // Advance the association's state
                advanceState(msg);
            }

            // An answerable message ends the loop so that it can be answered.
            if (msg instanceof AnswerableMessage) {

                answerable = (AnswerableMessage)msg;
            }

            // Calculate time processing messages
            timeUsed = System.currentTimeMillis() - startTime;

        } while (!(msg instanceof DisconnectMessage) && answerable == null
                && timeUsed < MAXIMUM_PROCESS_LOOP_TIME && mReader.hasIncomingMessage());

        // Log it if the time limit ended the loop with messages still queued.
        int messagesLeft = mReader.numberOfMessagesInQueue();
        if (timeUsed >= MAXIMUM_PROCESS_LOOP_TIME && messagesLeft > 0) {

            debug("Cannot consume all messages. Elapsed time = " + timeUsed
                    + ", messages remaining = " + messagesLeft);

        }

        // Let the reader thread start adding messages again now that the loop has finished.
        mReader.resumeReading();

        return answerable;
    }

    /**
     * Return a NoDataToSendMessage if they are enabled and if they are needed.
     * 
     * @return A NoDataToSndMessage if one should be sent now or <code>null</code> if no
     *        NoDataToSendMessage should be sent.
     */
    private Message getNoDataToSendMessage() {

        // A no-data message is sent only when enabled, not already sent since the last received
        // message, in DATA_EXCHANGE, and not paused. The flag is cleared when any message arrives.
        if (!mShouldSendNoDataMessages) {

            return null;
        }

        if (mNoDataMessageAlreadySent) {

            return null;
        }

        if (getState() != State.DATA_EXCHANGE) {

            return null;
        }

        if (!isOkToSend()) {

            return null;
        }

        // Create a no-data message.
        trace("Sending NoDataToSendMessage");
        mNoDataMessageAlreadySent = true;

        return new NoDataToSendMessage();
    }

    /**
     * Logs the message and drains the input if the sent message is a DisconnectMessage.
     * 
     * @param msg The message that was sent.
     * @throws SolneRixException Protocol has been violated.
     */
    private void handleDisconnectMessage(Message msg) throws SolneRixException {

        if (msg instanceof DisconnectMessage) {

            DisconnectMessage disconnectMessage = (DisconnectMessage)msg;
            logDisconnectMessage(disconnectMessage);

            drainInputMessages();
        }
    }

    /**
     * Log information about the Disconnect message
     * 
     * @param disconnectMessage The DisconnectMessage object to log.
     */
    private void logDisconnectMessage(DisconnectMessage disconnectMessage) {

        String disconnectMessageString = "Disconnect status = " + disconnectMessage.getStatus()
                + ": " + disconnectMessage.getDescription();

        if (disconnectMessage.getStatus() == NORMAL_STATUS) {

            // This is a normal disconnect.
            trace(disconnectMessageString);

        } else {

            // This is not a normal disconnect.
            trace("ERROR: Abnormal disconnect for association. " + disconnectMessageString);

        }
    }

    /**
     * Hook for draining the remaining input messages after a disconnect; currently does nothing.
     * 
     * @throws SolneRixException Protocol has been violated.
     */
    private void drainInputMessages() throws SolneRixException {

    }

    /**
     * Get the total count of the number of bytes read from the input stream by this association.
     * 
     * @return The total count of the number of bytes read from the input stream by this
     *        association.
     */
    public long getBytesRead() {

        return mBytesRead;
    }

    /**
     * Get the total count of the number of bytes written to the output stream by this association.
     * 
     * @return The total count of the number of bytes written to the output stream by this
     *        association.
     */
    public long getBytesWritten() {

        return mBytesWritten;
    }

    /**
     * Hook for logging connection statistics; does nothing by default.
     */
    protected void logConnectionStats() {

    }

    /**
     * Increment the bytes read counter by a given number of bytes.
     * 
     * @param bytesRead The number of additional bytes read.
     */
    void incrementBytesRead(long bytesRead) {

        mBytesRead += bytesRead;
    }

    /**
     * When passed <code>true</code>, the association will send
     * <code>NoDataToSendMessages</code> when there is nothing else to send. When called with
     * <code>false</code> <code>NoDataToSendMessages</code> are not sent. By default,
     * <code>NoDataToSendMessages</code> are not sent.
     * 
     * @param shouldSend <code>True</code> if <code>NoDataToSendMessages</code> should be sent.
     */
    protected void setSendNoDataMessages(boolean shouldSend) {

        mShouldSendNoDataMessages = shouldSend;
    }

    /**
     * Keep track of whether or not it is okay to send data.
     * 
     * @param isOkToSend Set to <code>true</code> if it is okay to send data.
     */
    protected void setOkToSend(boolean isOkToSend) {

        mOkToSend = isOkToSend;
    }

    /**
     * @return True if it is okay to send data.
     */
    protected boolean isOkToSend() {

        return mOkToSend;
    }

    /**
     * Keeps track of the number of things this object can do that do not involve the network.
     * 
     */
    private synchronized void incrementWorkCounter() {

        // Reset the work counter to 1 if it has overflowed.
        if (mWorkCounter >= 0) {

            mWorkCounter++;

        } else {

            mWorkCounter = 1;
        }
    }

    /**
     * Keeps track of the number of things this object can do that do not involve the network.
     * 
     */
    private synchronized void decrementWorkCounter() {

        // Never let the counter go below 0.
        if (mWorkCounter > 0) {

            mWorkCounter--;

        } else {

            mWorkCounter = 0;
        }
    }

    /**
     * Indicate whether there is processing work to do within the process loop other than processing
     * input messages.
     * 
     * @return True if there is processing to do.
     */
    boolean haveWorkToDo() {

        // Any value above 0 is considered a value where work needs to be done.
        return mWorkCounter > 0;
    }

    /**
     * Wakes up any threads that are waiting for an indication that there is something to do.
     * 
     */
    public void wakeup() {

        // Before servicing starts there is no reader, and the call is ignored without incrementing
        // the counter.
        if (mReader == null) {

            return;
        }

        // Indicate that there is a small amount of work to commence.
        incrementWorkCounter();

        // The message reader may be waiting for input. Wake it up so it can process
        // the change in work state.
        mReader.wakeup();
    }

    /**
     * Pause the transmission of data on this stream.
     * 
     */
    public void pause() {

        boolean doNeedWakeup = false;

        synchronized (this) {

            mPauseCounter++;

            // Nested pauses are counted. Only the first one queues a PauseRequestMessage, and
            // later calls only increment the count.
            if (mPauseCounter == 1) {

                // No data can be sent until a RESUME follows the PAUSE.
                setOkToSend(false);

                trace("Requesting that a pause message be sent");

                // Only one pending pause or resume is held. A pause queued and resumed before
                // sending is replaced by the resume.
                mPauseMessage = new PauseRequestMessage();
                doNeedWakeup = true;
            }
        }

        // wakeup runs outside the lock, and reaches the reader's monitor only after this object's
        // lock is released.
        if (doNeedWakeup) {

            wakeup();
        }
    }

    /**
     * Resume the transmission of data on this stream.
     * 
     */
    public void resume() {

        boolean doNeedWakeup = false;

        synchronized (this) {

            // The count is not guarded against going negative. An unmatched resume leaves the
            // count below zero, and a later pause then will not reach 1.
            mPauseCounter--;

            if (mPauseCounter == 0) {

                trace("Requesting that a resume message be sent");

                mPauseMessage = new ResumeRequestMessage();
                setOkToSend(true);
                doNeedWakeup = true;
            }
        }

        if (doNeedWakeup) {

            wakeup();
        }
    }

    /**
     * Increments the pause counter without queuing a pause message.
     * 
     */
    protected void setPauseState() {

        // Unlike pause(), this does not lock, change the send permission, or queue a message.
        mPauseCounter++;
    }

    /**
     * Handles a pause request received from the remote side.
     */
    void handlePauseRequest() {

        trace("Received pause request");

        setOkToSend(false);
    }

    /**
     * Handles a resume request received from the remote side.
     */
    void handleResumeRequest() {

        trace("Received resume request");

        setOkToSend(true);
    }

    /**
     * Creates the association reading thread.
     */
    private void createReadThread() {

        mReader = new AssociationReader(this, mMessageFactory, mInput);
        mReader.start();
    }

    /**
     * Verifies that the version numbers for the remote hosts are compatible.
     * 
     * @param remoteMajorVersion Major version number for the remote host.
     * @param remoteMinorVersion Minor version number for the remote host.
     */
    void checkVersionCompatibility(int remoteMajorVersion, int remoteMinorVersion) {

        // Only a remote major version lower than the local one is rejected. Higher versions and
        // any minor version are accepted. Rejection queues a disconnect rather than throwing.
        if (remoteMajorVersion < MAJOR_VERSION_NUMBER) {

            setDisconnectMessage(new DisconnectMessage(INCOMPATIBLE_VERSION,
                    "Protocol version " + MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER
                            + " is not compatible with protocol version " + remoteMajorVersion
                            + "." + remoteMinorVersion));

        }
    }

    /**
     * Returns the protocol version string representing the current version of the protocol.
     * 
     */
    public static String getProtocolVersionString() {

        return MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER;
    }
}
