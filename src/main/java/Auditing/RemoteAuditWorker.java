/*
 * Runs a daemon thread that takes audit messages from the WorkQueue it shares with
 * RemoteAuditSender, encodes each as five query parameters and posts them over HTTP to a servlet
 * address resolved against the server URL. The loop ends only when getWork returns
 * WorkQueue.SHUTDOWN_CONSUMER. Any exception while handling one message is logged and reported
 * through the Notifier, and the loop moves on to the next message.
 */
package Auditing;

import DataStructures.WorkQueue;

import DateUtilities.DateStringBuilder;

import ObdaTra.HttpClient;
import ObdaTra.UriBuilder;

import Notification.NotificationType;
import Notification.Notifier;

import LandeNor.Debug;
import LandeNor.DebugManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A thread for sending audit messages to the audit servlet using HTTP.
 */
class RemoteAuditWorker extends Thread
{
    private static final String SERVLET_PATH = 
        "/Auditing/Auditing.AuditServlet";

    /**
     * These are the parameter names the servlet receives; postAuditMessageHttp pairs each with the
     * AuditMessage getter of the same name.
     */
    private static final String USER_ID_KEY = "USER_ID_KEY";
    private static final String USER_ID_VALUE = "USER_ID_VALUE";
    private static final String PATIENT_ID_KEY = "PATIENT_ID_KEY";
    private static final String PATIENT_ID_VALUE = "PATIENT_ID_VALUE";
    private static final String ACTION = "ACTION";

    private WorkQueue mAuditRequests;
    private URL mUrl;
    private Notifier mNotifier;

    
    public RemoteAuditWorker(final URL serverUrl,
                             final WorkQueue auditRequests,
                             final Notifier notifier)
    {
        super("RemoteAuditWorker: " + serverUrl);

        // As a daemon, this thread does not keep the JVM alive, so messages still queued at exit
        // may never be posted.
        setDaemon(true);

        mAuditRequests = auditRequests;
        mNotifier = notifier;

        try
        {
            mUrl = new URL(serverUrl, SERVLET_PATH);
        }
        catch (MalformedURLException exception)
        {
            // Throwing unchecked here makes createRemoteAuditSender fail before the worker starts.
            throw new IllegalStateException(exception.toString());
        }
    }

    
    /** @see Thread#run */
    public void run()
    {
        while (true)
        {
            // Declared outside the try so the catch can name the message; it stays null if getWork
            // or the cast fails.
            RemoteAuditSender.AuditMessage message = null;
            
            try
            {
                // Read a message from the queue
                final Object work = mAuditRequests.getWork();
                
                // The marker is matched by identity, and breaking out ends run and with it the
                // thread.
                if (work == WorkQueue.SHUTDOWN_CONSUMER)
                {
                    break;
                }
                
                message = (RemoteAuditSender.AuditMessage) work;
                
                // Send message
                postAuditMessageHttp(message);
            }
            catch (Exception exception)
            {
                final String error = "Error auditing: " + message;
                DebugManager.getDefault().printException(error, exception);
                
                // Notify administrators 
                mNotifier.notifyMajorOnlyOnce(
                    DateStringBuilder.getCurrentDateAndHour(), error,
                    NotificationType.NETWORK, "AUDITING_10");
            }
        }
    }

    
    /** Send a new audit message to the servlet. */
    private void postAuditMessageHttp(RemoteAuditSender.AuditMessage message)
    {
        // Add audit servlet parameters
        final UriBuilder uriBuilder = new UriBuilder(); 
        uriBuilder.addParameter(USER_ID_KEY, message.getUserIdKey()); 
        uriBuilder.addParameter(USER_ID_VALUE, message.getUserIdValue()); 
        uriBuilder.addParameter(PATIENT_ID_KEY, message.getPatientIdKey()); 
        uriBuilder.addParameter(PATIENT_ID_VALUE, message.getPatientIdValue()); 
        // A null action throws here, and run catches and reports it.
        uriBuilder.addParameter(ACTION, message.getAction().getHttpName()); 
     
        // Post audit message
        postHttp(uriBuilder);
    }

    
    /** Posts a HTTP message to the servlet URL. */
    private void postHttp(final UriBuilder uriBuilder)
    {
        final Debug debug = DebugManager.getDefault();
        // The encoded query becomes the POST body rather than part of the URL.
        final String content = uriBuilder.getQuery();
        
        try 
        {
            final String response = HttpClient.sendPostRequest(mUrl, content);
            
            // Only the exact reply OK counts as success; any other reply is logged as a warning,
            // with no notification and no retry.
            if (response.equals("OK"))
            {
                debug.printTrace("Audit message successfully sent");
            }
            else
            {
                debug.printWarning("Audit failed: server response = " + 
                                   response);
            }
        } 
        catch (IOException exception) 
        {
            // An IO failure is logged here and rethrown unchecked, so run() notifies
            // administrators about network errors raised by the post.
            debug.printException(
                "Error sending remote audit to " + mUrl, exception);
            throw new IllegalStateException(exception.toString(), exception);
        } 
    }
}
