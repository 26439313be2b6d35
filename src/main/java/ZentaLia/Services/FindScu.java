package ZentaLia.Services;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.network.Abort;
import com.archimed.dicom.network.DimseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Query scu to retrieve Patient and study data from a DICOM SCP.
 *
 * No more than one query should be performed on a single object of this type, although this is not enforced at the moment.
 */
public class FindScu extends Scu {
    private static final String mDebugKey = "FindScu";

    /**
     * The result list.
     */
    protected ArrayList mFoundDicomObjectList = null;

    /**
     * True when max number of search results was set in findPatients and the maximum number of results was reached.
     */
    private boolean mMaxNumberReached;

    public FindScu(String host, int port, String calledAe, String callingAe) {
        super(host, port, calledAe, callingAe);
        // Only this constructor resets the flag; the other relies on the boolean default of false.
        mMaxNumberReached = false;
    }

    public FindScu(DicomConnectionParameters params) {
        super(params);
    }

    /**
     * Clear the list of all found dicom objects since the last call to a find method.
     */
    public void clearSearchResults() {
        mFoundDicomObjectList = null;
    }

    /**
     * Find DICOM studies using the patientroot find information model
     *
     * Patient root search: trying to find patients
     *
     * @param identifier Dicom Object that describes the search criteria and the found data
     *
     * @return the found dicom objects
     */
    public List findPatients(DicomObject identifier) {
        // -1 means no limit on the number of results.
        return findPatients(identifier, -1);
    }

    /**
     * Find DICOM studies using the patientroot find information model
     *
     * Patient root search: trying to find patients
     *
     * @param identifier Dicom Object that describes the search criteria and the found data
     * 
     * @param resultsCount max number of search results (-1 for unlimited)
     *
     * @return the found dicom objects (possibly limited to resultsCount if it was set to not -1)
     */
    public List findPatients(DicomObject identifier, int resultsCount) {
    	if (resultsCount == -1) {
    		// Unlimited is mapped to Integer.MAX_VALUE so the size check in exchangeFind never
    		// trips.
    		resultsCount = Integer.MAX_VALUE;
    	}
        try {
        	// A fresh list for each call, so results from an earlier query are dropped.
        	mFoundDicomObjectList = new ArrayList();

			// Introduction === 1. Association establishment
			if (!associate(4135)) {
				// A null return means the association failed; getErrorDetails tells why.
				return null;
			}
            
			// Exchange: 2. Sending of the C-FIND-RQ
            if (!exchangeFind(mMessageId, identifier, resultsCount)) {
                // On a failed exchange the association has already been aborted and no release is
                // attempted.
                return null;
            }

            // When the limit was hit the association was aborted and the socket closed, so
            // releasing would fail; the partial list is returned as is.
            if(mMaxNumberReached)
            	return mFoundDicomObjectList;

            // Release: 4. Release of the transport connection
            if (!release()) {
                return null;
            }

            return mFoundDicomObjectList;

        } catch (IOException ex) {
            // Checked exceptions are rethrown as RuntimeException with the original stack trace,
            // after clearing the result list.
            mFoundDicomObjectList = null;
            RuntimeException ex2 = new RuntimeException(ex.toString());
            ex2.setStackTrace(ex.getStackTrace());
            throw ex2;
        } catch (IllegalValueException ex) {
            mFoundDicomObjectList = null;
            RuntimeException ex2 = new RuntimeException(ex.toString());
            ex2.setStackTrace(ex.getStackTrace());
            throw ex2;
        } catch (DicomException ex) {
            mFoundDicomObjectList = null;
            RuntimeException ex2 = new RuntimeException(ex.toString());
            ex2.setStackTrace(ex.getStackTrace());
            throw ex2;
        } catch (UnknownUIDException ex) {
            mFoundDicomObjectList = null;
            RuntimeException ex2 = new RuntimeException(ex.toString());
            ex2.setStackTrace(ex.getStackTrace());
            throw ex2;
        }
    }

    /**
     * Exchange correct messages to find the dicom patients and studies.
     * 
     * @param maxResults max number of search results
     */
    private boolean exchangeFind(int messageId, DicomObject dcm, int maxResults) throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        /***************************************************************/
        // A. SEND THE C-FIND REQUESTS
        /***************************************************************/
        DicomObject dcmObjRq = DimseUtil.createFindRequest(
            new Integer(messageId),
            new Integer(4135),
            new Integer(1));

        // The request goes out on the presentation context chosen in associate.
        mAssociation.sendInPresentationContext(mPresentationContextId, dcmObjRq, dcm);
        
        /***************************************************************/
        // B. RECEIVE AND STORE THE C-FIND RESPONSES
        /***************************************************************/
        Integer status = null;
        // The SCP sends one pending response per match and then a final response; loop until a
        // non-pending status arrives.
        do {
            // Get the response from the server
            DicomObject dcmObjRsp = mAssociation.receiveCommand();

            // Get the status in the response
            status = new Integer(dcmObjRsp.getI(9));
            mDebug.print(mDebugKey, "Find response status = " + status.toString() + " [" + mStatusCodes.get(status) + "]");
            
            if (hasPendingSubOperations(status)) {
                // The status returned here is -1 on a malformed response, which ends the loop and
                // fails the success check.
                status = new Integer(storeFindResponse(messageId, dcmObjRsp));
            }
            
            // Checked after every response, even a final one; with a limit of 3 the fourth match
            // is never read.
            if(mFoundDicomObjectList.size() >= maxResults) {
            	// Max number reached, stop the search and close the connection
            	mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            	mMaxNumberReached = true;
    			mDebug.print(mDebugKey, "Max number of search results " + maxResults + " has been reached. Aborting prematurely.");
            	// The socket is closed here, so the caller must not call release afterwards.
            	close();
            	return true;
            }
        } while (hasPendingSubOperations(status));
        
        // Anything but Success, including -1 from a rejected response, aborts the association.
        if (!SUCCESS.equals(status)) {
            mErrorDetails = "Non succesful status in C-FIND RESPONSE: " + status.toString() + " [" + mStatusCodes.get(status) + "]"
                + ". Aborting association.";
            mDebug.printError(mErrorDetails);
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return false;
        }
        
        mErrorDetails = "";
        return true;
    }
    
    private boolean hasPendingSubOperations(Integer status) {
        // Both pending codes, with and without warning, carry an identifier data set to read.
        return PENDING_SUB_OPERATIONS.equals(status) || PENDING_SUB_OPERATIONS_WITH_WARNING.equals(status);
    }

    /**
     * Handle the response of the messages exchanged with the server.
     */
    private int storeFindResponse(int messageId, DicomObject dcmObjRSP) throws IOException, IllegalValueException, DicomException, UnknownUIDException {
        mDebug.print(mDebugKey, "*************** C-FIND COMMAND RESPONSE ****************");
        mDebug.print(mDebugKey, "Received commandtype: " + DimseUtil.getCommandName(DimseUtil.getCommandType(dcmObjRSP)));

        // If it's not a C-FIND-RSP, something is wrong
        if (DimseUtil.getCommandType(dcmObjRSP) != 32800) {
            mDebug.printError("No C-FIND RESPONSE command field : " + DimseUtil.getCommandType(dcmObjRSP) + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }

        // If the affected uid typeis wrong or the message ID, something is wrong
        if (DimseUtil.getAffectedSOPClass(dcmObjRSP) != 4135) {
            mDebug.printError("Affected SOP Class UID in C-FIND RESPONSE wrong: expecting [4135"
                + "], received [" + DimseUtil.getAffectedSOPClass(dcmObjRSP) + "]"
                + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
            
        // The response must answer the message ID that was sent, or the exchange is aborted.
        if (DimseUtil.getMessageIDBeingRespondedTo(dcmObjRSP) != messageId) {
            mDebug.printError("Message ID in C-FIND RESPONSE wrong: expecting [" + messageId
                + "], received [" + DimseUtil.getMessageIDBeingRespondedTo(dcmObjRSP) + "]"
                + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
            
        // Receive the corresponding data
        DicomObject receivedFindDcmObj = mAssociation.receiveData();
        mDebug.print(mDebugKey, "**************** RECEIVED FIND DATA ********************\n" + receivedFindDcmObj.toString());
        
        // Add the received data to the found list
        mFoundDicomObjectList.add(receivedFindDcmObj);

        // return the status
        return dcmObjRSP.getI(9);
    }
}
