package SolneRix;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Continuously reads input from a stream and stores the messages in a thread-safe queue.
 * 
 */
class AssociationReader extends Thread {

    /** How long to wait for the read thread to finish during shutdown. */
    private static final long WAIT_TIME = 1000;

    /**
     * How long to wait between checks while the queue cannot accept more messages.
     */
    private static final long READ_WAIT_TIME = 10000;

    /**
     * How many milliseconds to wait before yielding to other threads when reading input messages.
     */
    private static final long YIELD_INTERVAL = 100;

    /**
     * Read messages are added to the queue until the high watermark is achieved. Then reading
     * stops until the number of message reaches the low watermark.
     */
    private static final int HIGH_WATERMARK = 100;

    /** Queue size at or below which reading can start up again. */
    private static final int LOW_WATERMARK = 50;

    /** Association sending messages to the queue. */
    private Association mAssociation;

    /** Stream from which messages are read. */
    private DataInputStream mInput;

    /** Factory that creates new message objects. */
    private MessageFactory mMessageFactory;

    /** Preserves a list of inbound messages between the reader and the Association. */
    private LinkedList mMessageQueue = null;

    /** If <code>true</code> then the streaming reader can stream more messages into the queue. */
    private boolean mKeepReading = true;

    /** If <code>true</code> then this thread has come to an end. */
    private boolean mHasFinished = false;

    /**
     * If <code>true</code> then this thread should not add messages to the queue. This keeps the
     * queue unchanged while it is being processed.
     */
    private boolean mSuspended = false;

    /** Value <code>true</code> if and only if a DisconnectMessage has been seen. */
    private volatile boolean mReceivedDisconnect = false;

    /**
     * Contains a protocol exception that occurred on the reading thread. If this value is
     * non-<code>null</code> it will be thrown by the <code>getIncomingMessage</code> method.
     */
    private SolneRixException mProtocolException = null;

    /** Value <code>true</code> if and only if a complete message is expected on the input stream. */
    private boolean mExpectingInput = true;

    /**
     * Constructor
     * 
     * @param association The association that owns this reader.
     * @param messageFactory The message factory to use.
     * @param in The input stream to use.
     */
    AssociationReader(Association association, MessageFactory messageFactory, DataInputStream in) {

        // Name the thread after the thread that creates it.
        super("AssociationReader-" + Thread.currentThread().getName());

        // The reader shares the association's buffered input stream and is its only consumer once
        // started.
        mAssociation = association;
        mMessageFactory = messageFactory;
        mInput = in;

        mMessageQueue = new LinkedList();
    }

    /**
     * Notifies threads that something has occurred that will allow a condition they are waiting
     * upon to be satisfied.
     * 
     */
    synchronized void wakeup() {

        notifyAll();
    }

    /**
     * Stops the reading thread from adding messages to the queue.
     * 
     */
    synchronized void suspendReading() {

        // Stop reading into the queue.
        mSuspended = true;
    }

    /**
     * This allows the reading thread to read the next Message from the stream if the queue of
     * messages to be read is not full.
     * 
     */
    synchronized void resumeReading() {

        // Allow reading to resume
        mSuspended = false;

        // Notify waiting threads that reading has resumed.
        wakeup();
    }

    /**
     * Returns the next message that has been read and is waiting for processing. The reader waits
     * for either a message to be read, some work to be completed or for the thread to finish.
     * Throws the stored exception if the thread has finished reading and no message is left.
     * 
     * @return The next message that has been read or <code>null</code> if there is no next
     *        message.
     * @throws SolneRixException Protocol has been violated or the input has ended.
     */
    synchronized Message getIncomingMessage() throws SolneRixException {

        // If there are no messages and nothing else to do since the last iteration, then block.
        if (mMessageQueue.size() == 0 && !mAssociation.haveWorkToDo() && !hasFinished())
        {
            try {

                // There is a single wait with no loop. Any notify, spurious wakeup or interrupt
                // returns, and the method may then return null.
                wait();

            } catch (InterruptedException e) {

                // Ignore
            }
        }

        Message msg = null;

        int incomingSize = mMessageQueue.size();
        if (incomingSize > 0) // there is something in the queue... use it!
        {
            msg = (Message)mMessageQueue.getFirst();
            mMessageQueue.removeFirst();
            // Reading restarts only after the queue drains to LOW_WATERMARK (50) or fewer, after
            // it stopped at HIGH_WATERMARK (100). The gap prevents rapid toggling.
            if (!mKeepReading && incomingSize - 1 <= LOW_WATERMARK) {

                debug("Enabling reading at size " + mMessageQueue.size());

                mKeepReading = true;
                wakeup();
            }
        }

        // If there is no message and the reader has finished, throw the exception that ended it.
        if (msg == null && hasFinished()) {

            if (mProtocolException == null) {

                // There wasn't an exception that ended things. We assume this is because
                // the reader hit the end-of-stream.
                mProtocolException = new J2cAbruptDisconnectException("Reached end of input");
            }

            // The same stored exception is thrown on every later call once the reader has
            // finished.
            throw mProtocolException;
        }

        return msg;
    }

    /**
     * Add incoming message to the queue for later processing. If the queue is full, then wait
     * until there is space.
     * 
     * @param msg The message to add to the end of the queue.
     */
    private synchronized void putIncomingMessage(Message msg) {

        // Wait while suspended or the queue is full.
        while ((mSuspended || !mKeepReading) && mAssociation.isActive()) {

            try {

                // Allow periodic monitoring of queue in case this
                // is not getting drained very quickly.
                wait(READ_WAIT_TIME);

            } catch (InterruptedException e) {

                // ignore
            }
        }

        mMessageQueue.addLast(msg);
        int size = mMessageQueue.size();
        // The high-water check happens after adding, so the queue can reach exactly 100 before
        // reading is disabled.
        if (mKeepReading && size >= HIGH_WATERMARK) {

            debug("Disabling reading at size " + size);

            mKeepReading = false;
        }
        // Only the empty-to-non-empty transition notifies, because a consumer waits only when the
        // queue is empty.
        if (size == 1) {

            wakeup();
        }
    }

    /**
     * Returns <code>true</code> if and only if there is a message waiting to be consumed.
     * 
     * @return True if there is a message waiting to be consumed.
     */
    synchronized boolean hasIncomingMessage() {

        return mMessageQueue.size() > 0;
    }

    /**
     * Returns how many messages are in the queue waiting for processing.
     * 
     * @return The number of messages in the queue.
     */
    synchronized int numberOfMessagesInQueue() {

        return mMessageQueue.size();
    }

    /**
     * Called when the thread needs to finish up its work and shutdown.
     * 
     */
    synchronized void waitForShutdown() {

        try {

            // Take a pending message or wait until the reader has something to report.
            getIncomingMessage();

        } catch (SolneRixException e) {

            // Expected once the reader has finished.
        }
        if (!hasFinished()) {

            try {

                // The wait is bounded at 1 second, so shutdown continues even if the reader thread
                // is still blocked on the stream.
                trace("Waiting for read thread to finish");

                // Wait a limited time for the thread to finish.
                wait(WAIT_TIME);

            } catch (InterruptedException e) {

                // No need to do anything
            }
        }
    }

    /**
     * Reads a message from the stream. This method blocks, but the stream closes when the
     * connection closes.
     * 
     * @return The message that was read.
     * @throws J2cAbruptDisconnectException Connection was lost, or reading from the stream
     *         encountered an error.
     * @throws SolneRixException Protocol has been violated.
     */
    private Message readMessage() throws SolneRixException {

        Message msg;
        mAssociation.getReadStopWatch().start();
        try {

            // Get the message type
            int readMessageCode = readMessageCode(mExpectingInput);

            // Build the message
            try {

                // The factory builds the message from its code and a fresh input buffer sized by
                // the current negotiated length.
                msg = mMessageFactory.createMessage(readMessageCode, mAssociation.getInputBuffer());

            } catch (SolneRixException e) {

                SolneRixException je = new SolneRixException(e.getMessage()
                        + " received while reading from input stream.");
                // The stack trace is kept while the message is extended with context about
                // reading.
                je.setStackTrace(e.getStackTrace());

                throw je;
            }

            // Fill it from the stream
            msg.read(mInput);

            // Update stats
            mAssociation.incrementBytesRead(Association.SIZE_OF_SHORT + msg.getLength());

            // After a pause reply or no-data message, the next wait on the stream counts as paused
            // time and not reading time.
            mExpectingInput = !isStopStreamingMessage(msg);

        } catch (IOException e) {

            throw new J2cAbruptDisconnectException("Connection lost (" + e.toString() + ")", e);
        } finally {

            mAssociation.getReadStopWatch().stop();
        }

        return msg;
    }

    /**
     * Read the message type from the input stream.
     * 
     * @param expectingInput If <code>false</code> then the time spent waiting for the message
     *        type is counted on the pause stop watch.
     * @return The message type from the input stream.
     * @throws IOException Error while reading from input stream.
     */
    private int readMessageCode(boolean expectingInput) throws IOException {

        // If input is not expected then the association is considered "paused." In that
        // case, attribute time spent waiting on the read to the pause stop watch.
        if (!expectingInput) {

            mAssociation.getPauseStopWatch().start();
        }

        try {

            // The code is read as unsigned, so values range from 0 to 65535. This matches
            // writeShort on the sending side.
            return mInput.readUnsignedShort();

        } finally {
            // Stop timing
            if (!expectingInput) {

                mAssociation.getPauseStopWatch().stop();
            }
        }
    }

    /**
     * Return true of the message is a PauseReplyMessage or a NoDataToSendMessage, indicating that
     * a long pause in data transmission is possible.
     * 
     * @param msg Potential PauseReplyMessage or NoDataToSendMessage.
     * @return Value true for the correct class.
     */
    private boolean isStopStreamingMessage(Message msg) {

        return msg instanceof PauseReplyMessage || msg instanceof NoDataToSendMessage;
    }

    /**
     * Returns <code>true</code> when and only if a DisconnectMessage has been read.
     * 
     * @return <code>true</code> if and only if a DisconnectMessage has been read.
     */
    boolean hasReceivedDisconnect() {

        return mReceivedDisconnect;
    }

    /**
     * True if the thread has finished reading.
     * 
     * @return The mHasFinished value.
     */
    private synchronized boolean hasFinished() {

        return mHasFinished;
    }

    /**
     * Sets whether the thread has finished reading.
     * 
     * @param hasFinished New value for finished flag.
     */
    private synchronized void setFinished(boolean hasFinished) {

        mHasFinished = hasFinished;
    }

    /**
     * Reads messages from the input stream and sends them to be processed by the association.
     */
    private void readLoop() {

        // Read messages from input stream and place them in a queue until
        // reading ends due to stream close or problem reading from stream.
        boolean isRunning = true;
        long timeForNextYield = System.currentTimeMillis() + YIELD_INTERVAL;
        while (isRunning) {

            // Yield if it is time.
            if (System.currentTimeMillis() >= timeForNextYield) {

                Thread.yield();
                timeForNextYield = System.currentTimeMillis() + YIELD_INTERVAL;
            }

            try {

                // Read the next message from the input stream
                Message msg = readMessage();

                // Remember if we have read a disconnect message.
                if (msg instanceof DisconnectMessage) {

                    // The flag is set before queueing, so a write failure in the service loop can
                    // be treated as unimportant even while the message is still unprocessed.
                    mReceivedDisconnect = true;
                }

                // Only queue the message while the association is servicing.
                if (mAssociation.isServicing()) {

                    putIncomingMessage(msg);
                }

            } catch (SolneRixException e) {

                // Only protocol exceptions end the loop. IOExceptions arrive here already wrapped
                // as J2cAbruptDisconnectException.
                isRunning = false;

                // Save the exception so that getIncomingMessage can throw it.
                mProtocolException = e;

                trace("Read loop ending with " + e.toString());
            }
        }
    }

    /** Method called when the thread is started. */
    public void run() {

        try {

            readLoop();

        } finally {

            // Stop reading and notify any thread that is interested in a change of state.
            synchronized (this) {

                // The finished flag is set in a finally block, so a consumer blocked in
                // getIncomingMessage is released even if the loop ends by an unchecked exception.
                setFinished(true);
                wakeup();
            }
        }
    }

    /**
     * Write a debug message to the logging method.
     * 
     * @param message Information recorded to the debug level.
     */
    private void debug(String message) {

        mAssociation.debug(message);
    }

    /**
     * Write a trace message to the logging method.
     * 
     * @param message Information recorded to the trace level.
     */
    private void trace(String message) {

        mAssociation.trace(message);
    }
}
