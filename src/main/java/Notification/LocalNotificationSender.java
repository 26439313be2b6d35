/*
 * Delivers notifications locally by writing each one as an ISO-8859-1 XML file into a spool
 * directory and appending a text entry to a log file. send runs writeXml and then logNotification.
 * Both catch their own IOExceptions and report them to standard error through
 * handleNotificationError, so send does not throw IOException. A failed XML write also appends a
 * CRITICAL FILE_IO notification to the log. The constructor creates the spool directory, which has
 * to exist before File.createTempFile can place files in it.
 */
package Notification;

import FileUtilities.FileNaming;
import FileUtilities.FileOperations;

import StringUtilities.PrintfFormat;
import StringUtilities.StringEscape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class LocalNotificationSender implements NotificationSender {

    //~ Static fields/initializers ---------------------------------------------
    private static final File DEFAULT_NOTIFICATION_DIR = new File("/var/spool/Acme/notifierMessages/");
    private static final File DEFAULT_NOTIFICATION_LOG = new File("/var/log/PACS/Notify.log");

    //~ Instance fields --------------------------------------------------------
    // dependencies
    private File mNotificationDir;
    /**
     * The file is opened in append mode and never truncated; both normal and fallback log entries
     * go to it.
     */
    private File mNotificationLog;

    //~ Constructors -----------------------------------------------------------
    /**
     * Public constructor.  Uses default notification directory and log file.
     */
    public LocalNotificationSender() {
        this(DEFAULT_NOTIFICATION_DIR, DEFAULT_NOTIFICATION_LOG);
    }

    /**
     * If you want to just use all the defaults, use the no-arg constructor instead.
     * This constructor is package-private.
     *
     * @param notificationDir Directory containing offline notification files
     * @param notificationLog Log file to append notification messages to
     */
    LocalNotificationSender(final File notificationDir, final File notificationLog) {
        mNotificationDir = notificationDir;
        mNotificationLog = notificationLog;

        // Notifications are written as XML files into this directory.
        FileOperations.createDirectory(mNotificationDir.getPath());
    }

    //~ Methods ----------------------------------------------------------------
    /* (non-Javadoc)
     * @see Notification.NotificationSender#send(Notification.Notification)
     */
    public void send(final Notification notification) {
        // The XML file is written before the log entry, and a failure writing it does not stop the
        // log entry from being attempted.
        writeXml(notification);
        logNotification(notification);
    }

    /* (non-Javadoc)
     * @see Notification.NotificationSender#close()
     */
    public void close() {
    }

    // Writes the notification as an XML file.
    private void writeXml(final Notification notification) {
        // Write to a temporary file first and rename it to .xml once it is complete.
        File xmlFile = null;
        try {
            // Guarantees that two files will not be the same
            xmlFile = File.createTempFile(notification.getSubsystem(), ".notifier", mNotificationDir);
            final FileOutputStream fos = new FileOutputStream(xmlFile);
            // This encoding has to match the one declared in the XML header written next.
            final OutputStreamWriter writer = new OutputStreamWriter(fos, "ISO-8859-1");
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            writer.write("<LOG_EVENT>\n");
            writeElement(writer, "NOTIFICATION_ID", notification.getNotificationId());
            writeElement(writer, "HOST_NAME", notification.getHostname());
            writeElement(writer, "DATETIME_GMT", notification.getFormattedGmtTime());
            writeElement(writer, "SEVERITY", notification.getSeverity().getName());
            writeElement(writer, "DESCRIPTION", notification.getDescription());
            writeElement(writer, "SUBSYSTEM", notification.getSubsystem());
            writeElement(writer, "TYPE", notification.getNotificationType().getName());
            writeElement(writer, "APPLICATION_VERSION", notification.getAppVersion());
            writeElement(writer, "PACS_VERSION", notification.getPacsVersion());
            writeElement(writer, "TRANSFER_MODE", notification.getTransferMode().getName());
            // Tracer notifications carry four extra elements; isTracer guards the cast so plain
            // notifications never reach it.
            if (notification.isTracer()) {
                final TracerNotification tn = (TracerNotification) notification;
                writeElement(writer, "DATA_ID", tn.getDataId());
                writeElement(writer, "DATA_TYPE", tn.getDataType());
                writeElement(writer, "SOURCE", tn.getSource());
                writeElement(writer, "DESTINATION", tn.getDestination());
            }
            writer.write("</LOG_EVENT>\n");
            // Closing before the move flushes the content, so the final .xml file only appears
            // once it is complete.
            writer.close();
            // Move the file to its final .xml name.
            final File finalXmlFile = new File(mNotificationDir,
                                               FileNaming.baseName(xmlFile.getCanonicalPath()) + ".xml");
            FileOperations.moveFile(xmlFile, finalXmlFile);        
        } catch (final IOException e) {
            handleNotificationError(notification, "Unable to write XML file", e);
            // The fallback reuses the failed notification's notifier and id with fixed subsystem
            // NOTIFIER, CRITICAL severity and FILE_IO type. It is only logged, never written as
            // XML, so a failing spool directory cannot cause another XML attempt.
            final Notification loggingNotification = new Notification(notification.getNotifier(), "NOTIFIER",
                                                                      NotificationSeverity.CRITICAL,
                                                                      "Unable to write to XML: " + e.getMessage(),
                                                                      NotificationType.FILE_IO,
                                                                      notification.getNotificationId(),
                                                                      TransferMode.NORMAL);
            logNotification(loggingNotification);
        } finally {
            // This runs on both success and failure and removes any temp file left behind by a
            // failed write.
            if (xmlFile!=null) {
                xmlFile.delete();
            }
        }
    }

    private void writeElement(final Writer writer, final String tag, final String content)
                       throws IOException {
        // Only the content passes through StringEscape.getSafeXml; tag names are written as given,
        // so callers pass fixed literal tags.
        writer.write("<" + tag + ">" + StringEscape.getSafeXml(content) + "</" + tag + ">\n");
    }

    private void logNotification(final Notification notification) {
        // shouldLog is false only for type APPLICATION_DATA, so such notifications reach the XML
        // spool but never the log file.
        if (!notification.shouldLog()) {
            return;
        }
        PrintWriter logWriter;
        try {
            // With printf widths the host name is left-justified in 30 columns and the subsystem
            // right-justified in 24; for example "%24s" of "DB" gives 22 spaces then DB, which
            // keeps header rows aligned.
            final String hostname =
                    new PrintfFormat("%-30s").sprintf(notification.getHostname());
            final String subsystem =
                    new PrintfFormat("%24s").sprintf(notification.getSubsystem());

            // The FileWriter appends to the end of the log, and the PrintWriter flushes on each
            // println.
            logWriter = new PrintWriter(new FileWriter(mNotificationLog, true), true);
            logWriter.println("===============================================================================");
            logWriter.println(notification.getFormattedLocalTime() + "  " + hostname + subsystem);
            logWriter.println("Notification Id: " + notification.getNotificationId());
            logWriter.println("Type           : " + notification.getNotificationType().getName());
            logWriter.println("Severity       : " + notification.getSeverity().getName());
            logWriter.println("Description    : " + notification.getDescription());
            logWriter.close();
        } catch (final IOException e) {
            // Log failures are only reported to standard error and nothing is retried.
            handleNotificationError(notification, "Unable to append notification to " + mNotificationLog, e);
        }
    }

    /**
     * Writes the failed notification and the error to the console.
     *
     * @param notification The notification
     * @param errorMessage The error message
     * @param e Chained exception
     */
    private void handleNotificationError(final Notification notification, final String errorMessage, final Exception e) {
        // Standard error still leaves a trace when the spool directory or log file fails.
        // TransferMode is printed through its toString here, not getName.
        System.err.println("===============================================================================");
        System.err.println("ERROR issuing notification: " + errorMessage + ": "+e);
        System.err.println("Notification Id: " + notification.getNotificationId());
        System.err.println("Date/Time      : " + notification.getFormattedLocalTime());
        System.err.println("Subsystem      : " + notification.getSubsystem());
        System.err.println("Severity       : " + notification.getSeverity().getName());
        System.err.println("Description    : " + notification.getDescription());
        System.err.println("AppVersion     : " + notification.getAppVersion());
        System.err.println("PacsVersion    : " + notification.getPacsVersion());
        System.err.println("TransferMode   : " + notification.getTransferMode());
        // This uses the same cast guard as writeXml.
        if (notification.isTracer()) {
            TracerNotification tn = (TracerNotification) notification;
            System.err.println("DataId         : " + tn.getDataId());
            System.err.println("Source         : " + tn.getSource());
            System.err.println("Destination    : " + tn.getDestination());
        }
        System.err.println("Type           : " + notification.getNotificationType().getName());
    }
}
