package Auditing;

import DataStructures.WorkQueue;

import Notification.Notifier;

import LandeNor.DebugManager;

import com.syrobex.datamodels.audit.AuditAction;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends audit messages using {@link Auditing.AuditServlet}.
 */
public class RemoteAuditSender extends Thread
{
    /**
     * Upper bound on messages waiting for the worker thread; once this many are queued,
     * sendMessage drops new messages rather than blocking the caller.
     */
    private static final int MAXIMUM_QUEUED_MESSAGES = 1000;

    /**
     * Shared with the RemoteAuditWorker created alongside this sender; this class only produces
     * into it and the worker only consumes from it.
     */
    private WorkQueue mAuditRequests;


    /**
     * Audit message data. Uses key value pairs for flexible by-anything queries.
     */
    static class AuditMessage
    { 
        private String mUserIdKey;
        private String mUserIdValue;
        private String mPatientIdKey;
        private String mPatientIdValue;
        private AuditAction mAction;

        /**
         * The key names are fixed per factory method and the values are filled in afterwards by
         * initAuditMessage, so each message goes through both steps before it is queued.
         */
        private AuditMessage(final String userIdKey, 
                             final String patientIdKey)
        {
            mUserIdKey = userIdKey;
            mPatientIdKey = patientIdKey;
        }

        
        /**
         * Must be called before the message is queued, because the worker reads these fields, and
         * getAction().getHttpName() on a null action would fail on the worker thread rather than
         * in the caller.
         */
        private void initAuditMessage(final String userIdValue, 
                                      final String patientIdValue, 
                                      final AuditAction action)
        {
            mUserIdValue = userIdValue;
            mPatientIdValue = patientIdValue;
            mAction = action;
        }

        
        /** @return the user ID key. */
        String getUserIdKey()
        {
            return mUserIdKey;
        }

        
        /** @return the user ID value. */
        String getUserIdValue()
        {
            return mUserIdValue;
        }

        
        /** @return the patient ID key. */
        String getPatientIdKey()
        {
            return mPatientIdKey;
        }

        
        /** @return the patient ID value. */
        String getPatientIdValue()
        {
            return mPatientIdValue;
        }

        
        /** @return the audit trail action. */
        AuditAction getAction()
        {
            return mAction;
        }
        

        /**
         * Each factory pairs one user key ("USERNAME" or "AE_TITLE") with one patient-side key;
         * the key strings are what the servlet receives as USER_ID_KEY and PATIENT_ID_KEY.
         */
        private static AuditMessage createByUserAndSeries()
        {
            return new AuditMessage("USERNAME", "SERIES_INSTANCE_UID");
        }

        private static AuditMessage createByAeTitleAndSeries()
        {
            return new AuditMessage("AE_TITLE", "SERIES_INSTANCE_UID");
        }

        private static AuditMessage createByUserAndStudy()
        {
            return new AuditMessage("USERNAME", "STUDY_INSTANCE_UID");
        }

        private static AuditMessage createByAeTitleAndStudy()
        {
            return new AuditMessage("AE_TITLE", "STUDY_INSTANCE_UID");
        }

        private static AuditMessage createByUserAndPatient()
        {
            return new AuditMessage("USERNAME", "PATIENT_ID");
        }

        private static AuditMessage createByAeTitleAndPatient()
        {
            return new AuditMessage("AE_TITLE", "PATIENT_ID");
        }

        private static AuditMessage createByUserAndAccession()
        {
            return new AuditMessage("USERNAME", "ACCESSION_NUMBER");
        }

        private static AuditMessage createByAeTitleAndAccession()
        {
            return new AuditMessage("AE_TITLE", "ACCESSION_NUMBER");
        }

        /** @see Object#toString */
        public String toString()
        {
            // Used in the queue-full error and in worker error reports; the action is left out of
            // the output.
            return super.toString() + ": " + mUserIdKey + "=" + mUserIdValue + 
                ", " + mPatientIdKey + "=" + mPatientIdValue;
        }
    }


    /**
     * Private so that instances are only made through createRemoteAuditSender, which always starts
     * a worker for the queue.
     */
    private RemoteAuditSender(final WorkQueue auditRequests)
    {
        mAuditRequests = auditRequests;
    }
    
    
    /**
     * Creates and starts a new remote audit sender.
     * @param serverUrl the base server URL.
     * @param notifier the notifier implementation.
     * @return the new remote audit sender.
     */
    public static RemoteAuditSender createRemoteAuditSender(final URL serverUrl, 
                                                            final Notifier notifier)
    {
        // The worker is started before the sender is returned, so messages sent right away are
        // consumed. The worker is a daemon thread, so it does not keep the JVM alive.
        final WorkQueue auditRequests = new WorkQueue(MAXIMUM_QUEUED_MESSAGES);
        new RemoteAuditWorker(serverUrl, auditRequests, notifier).start();
        
        return new RemoteAuditSender(auditRequests);
    }

    
    /**
     * Closes this sender.
     */
    public void close()
    {
        // Closing the queue lets the worker receive WorkQueue.SHUTDOWN_CONSUMER and leave its
        // loop.
        mAuditRequests.close();
    }
    
    
    /**
     * Sends a message using the username and series UID.
     * @param username the username.
     * @param seriesUid the Series Instance UID.
     * @param action the audit trail action.
     */
    public void sendByUsernameAndSeries(final String username,
                                        final String seriesUid,
                                        final AuditAction action)
    {
        // The eight send methods differ only in which factory supplies the key pair; the first
        // argument is always the user-side value and the second the patient-side value.
        final AuditMessage message = AuditMessage.createByUserAndSeries();
        message.initAuditMessage(username, seriesUid, action);
        sendMessage(message);
    }

    
    /**
     * Sends a message using the AE Title and series UID.
     * @param aeTitle the AE Title.
     * @param seriesUid the Series Instance UID.
     * @param action the audit trail action.
     */
    public void sendByAeTitleAndSeries(final String aeTitle,
                                       final String seriesUid,
                                       final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByAeTitleAndSeries();
        message.initAuditMessage(aeTitle, seriesUid, action);
        sendMessage(message);
    }
    
    
    /**
     * Sends a message using the username and study UID.
     * @param username the username.
     * @param studyUid the Study Instance UID.
     * @param action the audit trail action.
     */
    public void sendByUsernameAndStudy(final String username,
                                       final String studyUid,
                                       final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByUserAndStudy();
        message.initAuditMessage(username, studyUid, action);
        sendMessage(message);
    }

    
    /**
     * Sends a message using the AE Title and study UID.
     * @param aeTitle the AE Title.
     * @param studyUid the Study Instance UID.
     * @param action the audit trail action.
     */
    public void sendByAeTitleAndStudy(final String aeTitle,
                                      final String studyUid,
                                      final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByAeTitleAndStudy();
        message.initAuditMessage(aeTitle, studyUid, action);
        sendMessage(message);
    }
    
    
    /**
     * Sends a message using the username and patient ID.
     * @param username the username.
     * @param patientId the patient ID.
     * @param action the audit trail action.
     */
    public void sendByUsernameAndPatient(final String username,
                                         final String patientId,
                                         final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByUserAndPatient();
        message.initAuditMessage(username, patientId, action);
        sendMessage(message);
    }

    
    /**
     * Sends a message using the AE Title and patient ID.
     * @param aeTitle the AE Title.
     * @param patientId the patient ID.
     * @param action the audit trail action.
     */
    public void sendByAeTitleAndPatient(final String aeTitle,
                                        final String patientId,
                                        final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByAeTitleAndPatient();
        message.initAuditMessage(aeTitle, patientId, action);
        sendMessage(message);
    }

    
    /**
     * Sends a message using the username and accession number.
     * @param username the username.
     * @param accessionNumber the accession number.
     * @param action the audit trail action.
     */
    public void sendByUsernameAndAccession(final String username,
                                           final String accessionNumber,
                                           final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByUserAndAccession();
        message.initAuditMessage(username, accessionNumber, action);
        sendMessage(message);
    }

    
    /**
     * Sends a message using the AE Title and accession number.
     * @param aeTitle the AE Title.
     * @param accessionNumber the accession number.
     * @param action the audit trail action.
     */
    public void sendByAeTitleAndAccession(final String aeTitle,
                                          final String accessionNumber,
                                          final AuditAction action)
    {
        final AuditMessage message = AuditMessage.createByAeTitleAndAccession();
        message.initAuditMessage(aeTitle, accessionNumber, action);
        sendMessage(message);
    }

    
    /**
     * Never blocks and never throws on a full queue: if addWork returns false, the message is
     * logged and lost, so callers get no failure signal.
     */
    private void sendMessage(final AuditMessage message)
    {
        if (!mAuditRequests.addWork(message))
        {
            final String error = "Audit request queue full (" + 
                MAXIMUM_QUEUED_MESSAGES + " entries) - dropping " + message;

            DebugManager.getDefault().printError(error);
        }
    }

    
    /** A test of sending audit requests. */
    public static void main(String args[])
    throws MalformedURLException
    {
        final Notifier notifier = Notifier.getInstance(
            "Auditing.Audit", "PACS-3-4-1-P107", "AUDITING-VER-4-1-6-P1-B5");
        
        final RemoteAuditSender sender =
            RemoteAuditSender.createRemoteAuditSender(
                new URL("http://audit-server.example"), notifier);
        
        sender.sendByUsernameAndSeries(
            "testuser", "1.1.1.17", AuditAction.EXPORT_DICOM_ACTION);
        sender.sendByUsernameAndSeries(
            "testuser", "1.1.1.18", AuditAction.EXPORT_DICOM_ACTION);
        sender.sendByUsernameAndSeries(
            "testuser", "1.1.1.19", AuditAction.EXPORT_DICOM_ACTION);
        sender.sendByUsernameAndSeries(
            "testuser", "1.1.1.20", AuditAction.EXPORT_DICOM_ACTION);
        
        try
        {
            // The worker is a daemon thread, so this pause keeps the JVM alive long enough for the
            // queued posts to go out before main returns.
            Thread.sleep(10000);
        }
        catch (InterruptedException exception)
        {
            // Ignore
        }
    }
}
