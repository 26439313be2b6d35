package MelvaVo;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides the client half of the local DICOM service.
 */
public final class DicomServiceClient extends ProtocolMessages {
    
    /**
     * Fixed local port, used by both the status query and the command senders.
     */
    public static final int PORT = 5036;
    
    /**
     * Queries the service status and returns only its sequence number.
     */
    public static long getStatusSequenceNumber() throws IOException {
        return queryStatus().sequence;
    }

    /**
     * Checks whether the service answers a status query.
     * 
     * @see DicomServiceClient#getStatus
     * @return true if the service is running.
     */
    public static boolean isServiceRunning() {
        try {
            getStatus();
            return true;
        } catch (IOException deinit) {
            return false;
        }
    }

    /**
     * Retrieves the status update.
     */
    public static SeriesRecord getStatus() throws IOException {
        return queryStatus();
    }

    /**
     * Sends a status request to the local service and parses the reply.
     * 
     * @throws IOException
     *             if the server cannot accept client connections.
     */
    private static SeriesRecord queryStatus() throws IOException {
        Socket socket = null;
        try {
            // The service is reached only through loopback, never through a remote host.
            InetSocketAddress serviceAddress = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
            socket = new Socket(serviceAddress.getHostName(), serviceAddress.getPort());
            
            PrintWriter statusOut = new PrintWriter(socket.getOutputStream());
            BufferedReader statusIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            
            writeMessage(statusOut, ServerCommand.STATUS, Collections.EMPTY_LIST);
            // The request must be flushed before reading, because the PrintWriter buffers and the
            // reply would otherwise never arrive.
            statusOut.flush();
            Map responseMap = readMessage(statusIn);

            try {
                Long startupTime = null;
                Long systemTime = null;
                String databaseStatus = null;
                ProcessState dicomServerStatus = ProcessState.unknown;

                if (responseMap.containsKey(StatusKey.STARTUP_TIME.toString())) {
                    startupTime = new Long((String) responseMap.get(StatusKey.STARTUP_TIME.toString()));
                }
                if (responseMap.containsKey(StatusKey.CURRENT_TIME.toString())) {
                    systemTime = new Long((String) responseMap.get(StatusKey.CURRENT_TIME.toString()));
                }
                if (responseMap.containsKey(StatusKey.DATABASE_REBUILD_STATUS.toString())) {
                    databaseStatus = (String)responseMap.get(StatusKey.DATABASE_REBUILD_STATUS.toString());
                }
                if (responseMap.containsKey(StatusKey.DICOM_SCP_SERVER_STATUS.toString())) {
                    dicomServerStatus = ProcessState.fromName((String)responseMap.get(StatusKey.DICOM_SCP_SERVER_STATUS.toString()));
                }
                return new SeriesRecord(startupTime, systemTime, databaseStatus, dicomServerStatus);
            } catch (NumberFormatException e) {
                // The message always shows the startup value, even when the bad number was the
                // current time.
                throw new ProtocolException("Was expecting a long. " + "Received: " + responseMap.get(StatusKey.STARTUP_TIME.toString()));
            }
        } finally {
            try {
                // If the connection failed, socket is still null here; the resulting exception is
                // swallowed by the catch below, so the original IOException still propagates.
                socket.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Utility method to format name-values.
     */
    private static String formatKeyValue(String key, String value) {
        return new StringBuffer().append(key).append("=").append(value).toString();
    }

    /**
     * Sends the REBUILD_DATABASE command to the service.
     */
    public static void closeService() {
        sendCommand(ServerCommand.REBUILD_DATABASE);
    }

    /**
     * Sends the STORESCU command to the service.
     */
    public static void reloadService() {
        sendCommand(ServerCommand.STORESCU);
    }

    /**
     * Sends the RESTART command to the service.
     * 
     * @return true if the command was sent.
     */
    public static boolean pingService() {
        return sendCommand(ServerCommand.RESTART);
    }

    /**
     * Sends a command to the service, asking it to open the given set of files,
     * but only for a certain set of series.
     * 
     * @param files
     *            an List of File objects.
     * @param seriesInstanceUids
     *            a List containing Strings with series instance UIDs.
     * @return true if the command was sent.
     */
    public static boolean sendOpenFiles(List files, List seriesInstanceUids) {
        List args = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            // Each file goes out as a FILENAME=path argument, with the absolute path so the
            // service can resolve it independently of this working directory.
            args.add(StatusKey.FILENAME + "=" + ((File) it.next()).getAbsolutePath());
        }
        it = seriesInstanceUids.iterator();
        while (it.hasNext()) {
            args.add(StatusKey.SERIES_INSTANCE_UID + "=" + (String) it.next());
        }

        // An empty file list still sends the command, with series arguments only.
        return sendCommandWithArgs(ServerCommand.IMPORT_DICOMDIR, args);
    }

    /**
     * Command to reload the configuration file.
     * @return true if the DICOM service was reached.
     */
    public static boolean sendStatusCommand() {
        return sendCommand(ServerCommand.RELOAD_CONFIGURATION);
    }

    /**
     * Sends a command without arguments.
     */
    private static boolean sendCommand(ServerCommand command) {
        return sendCommandWithArgs(command, Collections.EMPTY_LIST);
    }

    private static boolean sendCommandWithArgs(ServerCommand command, List args) {
        Debug dm = DebugManager.getDefault();
        Socket socket = null;
        PrintWriter writer = null;
        try {
            InetSocketAddress serviceAddress = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
            DebugManager.getDefault().printTrace("Trying to connect to existing DICOM service...");

            socket = new Socket(serviceAddress.getHostName(), serviceAddress.getPort());
            dm.printTrace("Connected to a DICOM service" + " @ " + "localhost" + ":" + "127.0.0.1" + ", port " + PORT);
            writer = new PrintWriter(socket.getOutputStream());
            dm.printTrace("Sending " + command + " to DICOM service");
            writeMessage(writer, command, args);
            // if we get this far, the command was sent
            return true;
        } catch (ConnectException e) {
            // it means that the service was not running or had died
            dm.printException("DICOM service is not running", e);
            return false;
        } catch (IOException e) {
            dm.printException("Unable to send " + command + " to DICOM service", e);
            return false;
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer flushes the buffered message before the socket closes.
                    writer.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                dm.printException("Unable to close socket", e);
            }
        }
    }

}
