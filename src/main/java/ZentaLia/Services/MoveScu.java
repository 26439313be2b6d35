package ZentaLia.Services;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.network.Abort;
import com.archimed.dicom.network.DimseUtil;

import java.io.IOException;

/**
 * Move scu to retrieve DICOM studies from a DICOM SCP.
 */
public class MoveScu extends Scu {
    private static final String mDebugKey = "MoveScu";

    public MoveScu(String host, int port, String calledAe, String callingAe) {
        super(host, port, calledAe, callingAe);
    }

    public MoveScu(DicomConnectionParameters params) {
        super(params);
    }

    /**
     * Move studies using the StudyRootQueryRetrieveInformationModelMOVE informationmodel & transfer syntax.
     *
     * @param dicomObj A dicom object containing the search/move params.
     * @param destinationAE Identifies the destination where the moved studies must be sent to.
     *
     * @return true if successful
     */
    public boolean moveStudies(DicomObject dicomObj, String destinationAE) {
        try {
            // Introduction === 1. Association establishment
			if (!associate(4136)) {
                return false;
            }

			mDebug.print(mDebugKey, "Association accepted for " + "StudyRootQueryRetrieveInformationModelMOVE");

            // Exchange: 2. Sending of the C-MOVE-RQ
            if (!exchangeMove(mMessageId, dicomObj, destinationAE)) {
                return false;
			}
			
			mDebug.print(mDebugKey, "Move accepted");

            // Release: 4. Release of the transport connection
            if (!release()) {
                return false;
            }
			mDebug.print(mDebugKey, "Successful release of association.");
            
            // All ok
            mErrorDetails = "";
            return true;

        } catch (IOException ex) {
            // Unlike FindScu, failures are reported through getErrorDetails and a false return
            // instead of a thrown exception.
            mDebug.printStackTrace(ex);
            mErrorDetails = ex.toString();
            return false;
        } catch (IllegalValueException ex) {
            mDebug.printStackTrace(ex);
            mErrorDetails = ex.toString();
            return false;
        } catch (DicomException ex) {
            mDebug.printStackTrace(ex);
            mErrorDetails = ex.toString();
            return false;
        } catch (UnknownUIDException ex) {
            mDebug.printStackTrace(ex);
            mErrorDetails = ex.toString();
            return false;
        }
    }

    /**
     * Exchange C-MOVE-RQ and C-MOVE-RSP
     */
    private boolean exchangeMove(int messageId, DicomObject dcm, String destinationAE) throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        /***************************************************************/
        // 1. SEND THE C-MOVE REQUESTS
        /***************************************************************/
        DicomObject dcmObjRq = DimseUtil.createMoveRequest(
            new Integer(messageId),
            new Integer(4136),
            new Integer(1),
            destinationAE);

        mAssociation.sendInPresentationContext(mPresentationContextId, dcmObjRq, dcm);

        /***************************************************************/
        // 2. RECEIVE THE C-MOVE RESPONSE (for sub-operations!)
        /***************************************************************/
        Integer status = null;
        // Keep track of the number of suboperations.
        mSubOperationCounter = 0;
        do {
            // Get a sub-operation response from the server
            DicomObject dcmObjRsp = mAssociation.receiveCommand();
            // Counts every response, including the final one, so it is one more than the pending
            // responses received.
            mSubOperationCounter++;
            status = new Integer(dcmObjRsp.getI(9));
            mDebug.print(mDebugKey, "Move response status = " + status.toString() + " [" + mStatusCodes.get(status) + "]");

            // Parse the move
            if (PENDING_SUB_OPERATIONS.equals(status)) {
                // -1 from a rejected response ends the loop and is reported as failure.
                status = new Integer(storeMoveResponse(messageId, dcmObjRsp));
            }
        } while (PENDING_SUB_OPERATIONS.equals(status));

        if (!SUCCESS.equals(status)) {
            // Status shown as uppercase hex, for example 0xA702.
            mErrorDetails = "Non successful status in C-MOVE RESPONSE: 0x" + Integer.toHexString(status.intValue()).toUpperCase() + " [" + mStatusCodes.get(status) + "]"
                            + ". Aborting association.";
            mDebug.printError(mErrorDetails);
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return false;
        }
        
        mErrorDetails = "";
        mDebug.print(mDebugKey, "Successful move, " + mSubOperationCounter + " sub-operations completed.");
        
        return true;
    }

    /**
     * Handle the corresponding message that the server sends to confirm the move process.
     */
    private int storeMoveResponse(int messageId, DicomObject dcmObjRSP) throws IOException, IllegalValueException, DicomException, UnknownUIDException {
        mDebug.print(mDebugKey, "*** C-MOVE SUB-OPERATION RESPONSE ***");
        mDebug.print(mDebugKey, "Received commandtype: " + DimseUtil.getCommandName(DimseUtil.getCommandType(dcmObjRSP)));

        // If it's not a C-MOVE-RSP, something is wrong
        if (DimseUtil.getCommandType(dcmObjRSP) != 32801) {
            mDebug.printError("No C-MOVE RESPONSE command field : " + DimseUtil.getCommandType(dcmObjRSP) + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }

        // If the affected uid typeis wrong or the message ID, something is wrong
        if (DimseUtil.getAffectedSOPClass(dcmObjRSP) != 4136) {
            mDebug.printError("Affected SOP Class UID in C-MOVE RESPONSE wrong: expecting [4136"
                            + "], received [" + DimseUtil.getAffectedSOPClass(dcmObjRSP) + "]"
                            + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
            
        // The response must answer the message ID that was sent, or the exchange is aborted.
        if (DimseUtil.getMessageIDBeingRespondedTo(dcmObjRSP) != messageId) {
            mDebug.printError("Message ID in C-MOVE RESPONSE wrong: expecting [" + messageId
                            + "], received [" + DimseUtil.getMessageIDBeingRespondedTo(dcmObjRSP) + "]"
                            + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
            
        // return the status
        return dcmObjRSP.getI(9);
    }
}
