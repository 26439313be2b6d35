/*
 * Keeps a socket to a local DICOM storage signal service open and turns the objects read from it
 * into posted StoredInstanceEvents. The singleton is created on the first getInstance call. Its
 * constructor registers it with DicomStore and starts a thread named DicomScpEventReceiver, which
 * runs listenLoop forever. Each pass of the loop connects only if a data directory configuration
 * exists, reads and dispatches objects until the stream fails, then sleeps 30 seconds. connected
 * is true only while a read loop runs. Errors are logged only when their class differs from the
 * last one logged. Events from DicomStore arrive in onEvent and are forwarded to
 * ExceptionDispatcher.
 */
package MelvaVo;

import LandeNor.DebugManager;

import com.syrobex.lib.burlap.io.BurlapInput;
import com.syrobex.viewer.dicomstorage.event.DicomStorageSignalProtocol2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;

public final class DicomScpListener implements SendEventListener {

    /**
     * Port that connect dials on the loopback address.
     */
    private static final int SCP_PORT = 5038;
    /**
     * Pause after every connection attempt, in milliseconds (30 s). It applies after a failed
     * connect and after a dropped connection alike.
     */
    private static final long RETRY_DELAY_MS = 30000;
    /**
     * Created lazily under the synchronized getInstance, so only one instance, and so only one
     * receiver thread, exists.
     */
    private static DicomScpListener instance;
    /**
     * Class of the last error printed by logError. Further errors of the same class stay silent
     * until a different class is printed.
     */
    private Class lastErrorType;
    /**
     * volatile so that isConnected, called on other threads, sees the values the receiver thread
     * writes.
     */
    public volatile boolean connected;

    private DicomScpListener() {
        lastErrorType = null;
        connected = false;
        // Registration happens before the receiver thread starts, inside the singleton's one-time
        // construction.
        DicomStore.getInstance().addListener(this);
        Runnable runnable = new Runnable() {

            private final DicomScpListener listener;

            public final void run() {
                DicomScpListener.runLoop(listener);
            }

            {
                listener = DicomScpListener.this;
            }
        };
        Thread thread = new Thread(runnable, "DicomScpEventReceiver");
        thread.start();
    }

    /**
     * Only forces creation of the singleton, which starts the receiver thread as a side effect.
     */
    public static void initialize() {
        getInstance();
    }

    public static synchronized DicomScpListener getInstance() {
        if (instance == null) {
            instance = new DicomScpListener();
        }
        return instance;
    }

    public final void onEvent(DicomStoreEvent event) {
        ExceptionDispatcher.getInstance().fireEvent(event);
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Never returns. An interrupt during the sleep is swallowed, and the loop goes on.
     */
    private void listenLoop() {
        for (; ; ) {
            try {
                // Without a configuration, no connection is tried and the pass only sleeps.
                if (DataDirConfig.configExists()) {
                    connect();
                }
            } catch (Exception e) {
                logError(e);
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
            }
        }
    }

    private void logError(Throwable e) {
        // Example: a ConnectException every 30 s prints once. An IOException then prints, and a
        // later ConnectException prints again because it differs from the stored class.
        if (lastErrorType == null || !e.getClass().equals(lastErrorType)) {
            lastErrorType = e.getClass();
            DebugManager.getDefault().printException("Cannot listen for DicomScp events", e);
        }
    }

    private void connect() throws IOException {
        Socket socket = null;
        try {
            socket = new Socket("127.0.0.1", SCP_PORT);
            try {
                // A failure to enable keep-alive is only logged; the connection is still used.
                socket.setKeepAlive(true);
            } catch (SocketException e) {
                DebugLog.exception("Cannot enable SO_KEEPALIVE", e);
            }
            BurlapInput in = new BurlapInput(socket.getInputStream(), DicomStorageSignalProtocol2.getInstance());
            DebugLog.trace("DicomScp signal connection succesfully created");
            // This is set only after the socket and the Burlap reader exist, so a refused
            // connection never shows as connected.
            connected = true;
            // The loop has no normal exit. Only an exception from readObject or from outside
            // dispatch ends it.
            for (; ; ) {
                dispatch(in.readObject());
            }
        } catch (ConnectException e) {
            logError(e);
        } finally	{
            connected = false;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Stored-instance and removed-series events are posted as StoredInstanceEvent (label series, path
     * study, type patient, mode accession); keep-alive events are ignored; a failure in posting
     * does not end the read loop.
     */
    private void dispatch(Object event) {
        try {
            // Any object that is neither event type falls through both branches, and nothing is
            // posted.
            if (event instanceof AddSopInstanceEvent) {
                AddSopInstanceEvent added = (AddSopInstanceEvent) event;
                StoredInstanceEvent item = new StoredInstanceEvent(added.seriesInstanceUid);
                item.name = added.sopInstanceUid;
                // Chained assignment puts the same value in the named UID field and in the generic
                // field.
                item.seriesUid = item.label = added.seriesInstanceUid;
                item.studyUid = item.path = added.studyInstanceUid;
                item.patientId = item.type = added.patientId;
                item.mode = added.accessionNumber;
                StoredInstanceEventDispatcher.getInstance().post(item);
            } else if (event instanceof RemoveSeriesEvent) {
                RemoveSeriesEvent removed = (RemoveSeriesEvent) event;
                // Removal events carry no instance UID, so the constructor gets "unknown". The
                // seriesUid, studyUid and patientId fields are not set for removals.
                StoredInstanceEvent item = new StoredInstanceEvent("unknown");
                item.label = removed.seriesInstanceUid;
                item.path = removed.studyInstanceUid;
                item.type = removed.patientId;
                item.mode = removed.accessionNumber;
                StoredInstanceEventDispatcher.getInstance().post(item);
            }
        } catch (Throwable e) {
            // Errors go through logError, so a recurring failure of one class prints once.
            logError(e);
        }
    }

    /**
     * Static entry point the receiver thread's Runnable calls.
     */
    public static void runLoop(DicomScpListener listener) {
        listener.listenLoop();
    }
}
