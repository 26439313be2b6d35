/*
 * Lets later invocations of the program pass their command-line arguments to the already running
 * instance over a TCP socket bound to 127.0.0.1. run opens the socket and then accepts connections
 * in a loop, starting one handler thread per connection. Each handler reads all lines sent by the
 * client, parses them with ArgumentParser and performs one action chosen in priority order: ignore
 * version/help, write the active users back over the same socket, shut down, show or hide viewers,
 * or load data. Loading happens only when the viewer registry reports pending work. Viewer changes
 * are queued on the event dispatch thread, and every client socket is closed after its request.
 */
package MelvaVo;

import DateUtilities.DateStringBuilder;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import UserXml.XmlUser;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Server used by multiple-invocations mode.
 */
public final class MultipleInvocationsServer extends Thread {
    static {
        // Runs once when the class is loaded, before any server instance exists.
        StateTrackingListener.register();
    }

    /**
     * Stays null until openServerSocket binds it; run then accepts every connection from it.
     */
    private ServerSocket serverSocket;

    /**
     * Creates the server thread.
     */
    public MultipleInvocationsServer() {
        super("MultipleInvocationsServer");
    }

    public final void openServerSocket() throws IOException {
        // The null check makes repeated calls harmless: once bound, the existing socket is kept
        // instead of binding PORT a second time.
        if (serverSocket == null) {
            InetAddress address = InetAddress.getByName("127.0.0.1");
            // Binding to the loopback address restricts clients to the local machine; a backlog of
            // -1 makes ServerSocket use its default queue length.
            serverSocket = new ServerSocket(PORT, -1, address);
            
            DebugLog.trace("Accepting connections on port " + PORT);
        }
    }

    /**
     * Runs the server thread
     */
    public final void run() {
        Socket sock = null;
        try {
            // If binding fails, for example because another process already holds PORT, the
            // IOException skips the loop and the thread ends after logging.
            openServerSocket();
            for (;;) {
                // accept blocks until a client connects; the loop ends only through an
                // IOException.
                sock = serverSocket.accept();
                DebugLog.trace("Accepted a connection");
                
                // sock is reassigned on every iteration, so the handler captures this final copy
                // of the current connection.
                final Socket socketRef = sock;
                
                Thread handlerThread = new Thread() {
                    private Socket clientSocket = socketRef;
                    
                    private String[] readArguments() throws IOException {
                        InputStream inStream = clientSocket.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

                        List args = new ArrayList();
                        String line;
                        // readLine returns null only at end of stream, so a client must shut down
                        // its output after sending. Each line becomes one argument: sending
                        // "-show" then closing yields {"-show"}.
                        while ((line = reader.readLine()) != null) {
                            args.add(line);
                        }
                        return (String[]) args.toArray(new String[args.size()]);
                    }
                    
                    public final void run() {
                        try {
                            // A null result means reading or parsing failed and was already
                            // logged; the finally block still closes the socket.
                            ArgumentParser values = parseRequest();
                            if (values == null) {
                                return;
                            } else if (values.showVersion || values.showHelp) {
                                DebugLog.trace("Ignoring request to print version or usage");
                            } else if (values.queryActiveUsers) {
                                DebugLog.trace("MultipleInvocationsServer: query active users");
                                // Autoflush is on, so each println reaches the client before
                                // finally closes the socket.
                                PrintWriter writer = new PrintWriter(
                                        new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
                                UsernameReport.writeUsernames(writer, values.activeUsersQuery);
                            } else if (values.shutdown) {
                                DebugLog.trace("MultipleInvocationsServer: request is shut down");
                                shutdownRequest();
                            } else if (values.show || values.hide) {
                                DebugLog.trace("MultipleInvocationsServer: request is show viewer or hide viewer");
                                showOrHideViewer(values.show);
                            } else if (!ViewerRegistry.getInstance().hasPendingWork()) {
                                DebugLog.trace("GUI is not initialized - ignoring load request");
                            } else if (values.cdViewer) {
                                // Only an existing DICOMDIR file is loaded; a missing one is just
                                // traced and the request dropped.
                                File dicomdir = values.dicomDir;
                                if (dicomdir.exists()) {
                                    loadDicomDir(dicomdir);
                                } else {
                                    DebugLog.trace("DICOMDIR index file: " + dicomdir + " cannot be found");
                                }
                            } else if (values.hasSeriesArguments()) {
                                DebugLog.trace("MultipleInvocationsServer: request is display data");
                                // Display requests are handed to a new session handler built from
                                // the parsed arguments and logged in immediately.
                                SessionConnectionHandler handler = new SessionConnectionHandler(values);
                                handler.login();
                            }
                        } catch (IOException e) {
                            DebugLog.exception("Error occurred while handling connection", e);
                        } finally {
                            // close the client socket
                            try {
                                // Runs on every path, including the early return for an
                                // unparseable request.
                                clientSocket.close();
                            } catch (IOException e) {
                                DebugLog.exception("Error closing connection", e);
                            }
                        }
                    }
                    
                    // Returns null on read or parse errors instead of throwing, so run can simply
                    // stop.
                    private ArgumentParser parseRequest() {
                        try {
                            String[] args = readArguments();
                            DebugLog.trace("Arguments read from connection");
                            
                            ArgumentParser values = new ArgumentParser(args);
                            
                            // Echoes the parsed configuration to the debug log to record what the
                            // other invocation asked for.
                            values.printConfig(DebugLog.getDebug(), "DEBUG");
                            
                            return values;
                        } catch (IOException e) {
                            DebugLog.getDebug().printException("Error reading new command-line arguments", e);
                            return null;
                        } catch (ArgumentParseException e) {
                            DebugLog.getDebug().printException("Error parsing command-line arguments", e);
                            return null;
                        }
                    }
                    
                    /**
                     * Shuts down the viewer on the event dispatch thread.
                     */
                    private void shutdownRequest() {
                        Runnable exitTask = new Runnable() {
                            public final void run() {
                                ExitAction.confirmExit(false);
                            }
                        };
                        // invokeLater only queues the exit on the event dispatch thread, so this
                        // handler goes on to close its socket without waiting for the exit to
                        // finish.
                        EventQueue.invokeLater(exitTask);
                    }
                    
                    private void showOrHideViewer(boolean show) {
                        Runnable task;
                        if (show) {
                            task = showViewer();
                        } else {
                            task = hideViewer();
                        }
                        // The show or hide task runs later on the event dispatch thread; the
                        // handler does not wait for it.
                        EventQueue.invokeLater(task);
                    }
                    
                    /**
                     * Runnable to run on the EDT that shows the viewers.
                     */
                    private Runnable showViewer() {
                        return new Runnable() {
                            public final void run() {
                                ViewerRegistry.getInstance().resumeAll();
                            }
                        };
                    }
                    
                    /**
                     * Runnable to run on the EDT that hides the viewers.
                     */
                    private Runnable hideViewer() {
                        return new Runnable() {
                            public final void run() {
                                ViewerRegistry.getInstance().suspendAll();
                            }
                        };
                    }
                    
                    /**
                     * Loads a DICOMDIR file. <p> This method creates a Viewer session
                     * for the file, using the user of the most recent viewer.
                     * 
                     * @param dicomdir
                     *            DICOMDIR index file
                     */
                    private static void loadDicomDir(File dicomdir) {
                        // With no viewer open there is no user to borrow, so the request is
                        // dropped without notice.
                        ViewerRegistry registry = ViewerRegistry.getInstance();
                        ViewerSession viewer = registry.getMostRecentViewer();
                        if (viewer == null) {
                            return;
                        }
                        String username = viewer.username;
                        
                        // Builds a new argument list as if the program had been started for this
                        // DICOMDIR, reusing the most recent viewer's username.
                        String[] args = { "-cdviewer", "-dicomdir:" + dicomdir.getAbsolutePath(), "-user:" + username };

                        try {
                            // The new session gets a copy of the viewer's user object rather than
                            // the same instance.
                            XmlUser copy = UserLoader.copyUser(viewer.user);
                            
                            SessionConnectionHandler handler = new SessionConnectionHandler(
                                    new ArgumentParser(args), true, true, copy, viewer.controlFile);
                        
                            handler.login();
                        } catch (Exception e) {
                            // The id is the current date and hour followed by the code IV_17,
                            // which is also passed separately to the notifier.
                            String id = DateStringBuilder.getCurrentDateAndHour() + " " + "IV_17";
                            ErrorNotifier.getInstance().notifyOnlyOnceWithException(
                                    viewer, "Failed to open DICOM files", "Failed to create DicomDir session for [" + dicomdir + "]",
                                    e, id, NotificationSeverity.MAJOR, NotificationType.INTERNAL, "IV_17");
                        }
                    }
                };

                // start the client-handling thread
                handlerThread.start();
            }
        } catch (IOException e) {
            // Reached when binding or accepting fails; the server thread then stops accepting
            // further connections.
            DebugLog.exception("Unable to create socket on port " + PORT, e);
        } finally {
            try {
                // sock holds only the most recently accepted connection; every handler thread
                // closes its own socket separately.
                if (sock != null) {
                    sock.close();
                }
            } catch (IOException e) {
                DebugLog.error("Unable to close reader or socket");
            }
        }
    }

    /**
     * The port number for the connection
     */
    public static final int PORT = 5030;
}
