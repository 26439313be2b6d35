package ZentaLia.Services;

import LandeNor.Debug;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.network.Abort;
import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.Association;
import com.archimed.dicom.network.Reject;
import com.archimed.dicom.network.Request;
import com.archimed.dicom.network.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Generic superclass for all SCU's.
 *
 */
public class Scu {
    private static final String mDebugKey = "Scu";

    //
    // Status codes
    //
    protected static final Integer DATASET_TYPE_NO_DATA = new Integer(0x0101);
    protected static final Integer OUT_OF_RESOURCES_SYSTEM_FAILURE = new Integer(0xA701);
    protected static final Integer OUT_OF_RESOURCES_SUB_OPERATION = new Integer(0xA702);
    protected static final Integer SEARCH_IDENTIFIER_NOT_MATCH = new Integer(0xA900);
    protected static final Integer UNABLE_TO_PROCESS_REQUEST_0 = new Integer(0xC000);
    protected static final Integer UNABLE_TO_REQUEST_REQUEST_1 = new Integer(0xC001);
    protected static final Integer CANCEL_REQUEST = new Integer(0xFE00);
    protected static final Integer SUB_OPERATIONS_COMPLETE_WITH_FAIL = new Integer(0xB000);
    protected static final Integer SUCCESS = new Integer(0x0000);
    protected static final Integer PENDING_SUB_OPERATIONS = new Integer(0xFF00);
    protected static final Integer PENDING_SUB_OPERATIONS_WITH_WARNING = new Integer(0xFF01);

    /**
     * Static and never incremented, so every request from every instance uses message ID 88.
     */
    protected static int mMessageId = 88;
    /**
     * Passed as the max PDU size in every association request.
     */
    protected static int mMaxPdu = 0;
    protected static int mPreferredTransferSyntax = 8193;
    /**
     * Only the preferred transfer syntax is offered, so getPresentationContextId's fallback and
     * preferred choices come from the same single syntax.
     */
    protected static int[] mTransferSyntaxArray = { mPreferredTransferSyntax };

    /**
     * Connection establishment.
     */
    protected String mHost;
    protected int mPort;
    protected String mCalledAe;
    protected String mCallingAe;

    protected int mPresentationContextId;
    protected Association mAssociation;
    protected Request mRequest;
    protected String mErrorDetails = "";
    /**
     * Replaceable through setDebug.
     */
    protected Debug mDebug = new Debug();
    
    /**
     * The number of sub-operations.
     */
    protected int mSubOperationCounter = 0;

    /**
     * The socket used to connect to the predefined Dicom SCP.
     */
    private Socket mSocket = null;

    /**
     * Descriptions of the DIMSE status codes.
     */
    protected static Hashtable mStatusCodes = new Hashtable(); // <Integer, String>
    static {
        mStatusCodes.put(OUT_OF_RESOURCES_SYSTEM_FAILURE, "Out Of Resources - System failure");
        mStatusCodes.put(OUT_OF_RESOURCES_SUB_OPERATION, "Out Of Resources - Sub-operation Cannot be performed");
        mStatusCodes.put(SEARCH_IDENTIFIER_NOT_MATCH, "Search Identifier does not match SOP class");
        mStatusCodes.put(UNABLE_TO_PROCESS_REQUEST_0, "Unable to process request - Data set cannot be parsed into elements");
        mStatusCodes.put(UNABLE_TO_REQUEST_REQUEST_1, "Unable to process request");
        mStatusCodes.put(CANCEL_REQUEST, "Matching terminated due to Cancel Request");
        mStatusCodes.put(SUB_OPERATIONS_COMPLETE_WITH_FAIL, "Sub-operations complete with one or more failures");
        mStatusCodes.put(SUCCESS, "Success"); 
        // PENDING_SUB_OPERATIONS_WITH_WARNING and DATASET_TYPE_NO_DATA have no entry, so their
        // debug text prints as null.
        mStatusCodes.put(PENDING_SUB_OPERATIONS, "Pending sub-operations");
    }

    /**
     * Constructor.
     * @param params Connection parameters. Think of host, port, calledAE,...
     */
    public Scu(DicomConnectionParameters params) {
        // Throws NullPointerException if params is null.
        this(params.getHost(), params.getPort(), params.getCalledAe(), params.getCallingAe());
    }

    /**
     * Constructor.
     * @param host The hostname of the DICOM SCP.
     * @param port The port to use for the connection to this application.
     * @param calledAe The DICOM AETitle of the called server.
     * @param callingAe The DICOM AETitle of the calling client.
     */
    public Scu(String host, int port, String calledAe, String callingAe) {
        mHost = host;
        mPort = port;
        mCalledAe = calledAe;
        mCallingAe = callingAe;
        // A socket connects only once, so each instance supports a single association; close sets
        // it to null.
        mSocket = new Socket();
    }

    public void setDebug(Debug debug) {
        mDebug = debug;
        mDebug.print(mDebugKey, "Scu initialized with Host = " + mHost + ", Port = " + mPort + ", CalledAe = " + mCalledAe + ", CallingAe = " + mCallingAe);
    }

    /**
     * Getter for the error details.
     */
    public String getErrorDetails() {
        return mErrorDetails;
    }
    
    public int getNumberOfSubOperations() {
        return mSubOperationCounter;
    }

    /* ============================================================================ */
    /* == Helper methods                                                         == */
    /* ============================================================================ */

    protected boolean associate(int abstractSyntax) throws IOException, IllegalValueException, UnknownUIDException {
        //
        // Step 1. Attempt to associate
        //
        // 1. Connect to the SCP
		InetAddress ia = InetAddress.getByName(mHost);
		InetSocketAddress isa = new InetSocketAddress(ia, mPort);
        // Blocks with no timeout; throws if this instance's socket was already used or closed.
        mSocket.connect(isa);

        // 2. Presentation context
        mAssociation = new Association(mSocket.getInputStream(), mSocket.getOutputStream());
        mAssociation.setImplementationVersionName("IMS3-4-1-P107");
        mAssociation.setImplementationClassUID("1.2.840.114202.5.3");
        mRequest = new Request();
		mRequest.setCalledTitle(mCalledAe);
		mRequest.setCallingTitle(mCallingAe);
		mRequest.setMaxPduSize(mMaxPdu);
		// One context for the given abstract syntax with the single transfer syntax.
		mRequest.addPresentationContext(abstractSyntax, mTransferSyntaxArray);
		mDebug.print(mDebugKey, mRequest.toString());

        // Step 1.4 Send the association request
		mAssociation.sendAssociateRequest(mRequest);

        Object[] psc = null;
        
        try {
            // Step 1.6 Receive answer of the Server on the AC_ASSOCIATE_REQUEST
			Response associateRsp = mAssociation.receiveAssociateResponse();
            
            // Step 1.7 Associate was accepted or denied
			if (associateRsp instanceof Acknowledge) {
				// The DICOM server WAS ready to create a session
                Acknowledge acknowledge = (Acknowledge) associateRsp;
				mDebug.print(mDebugKey, "Association accepted: " + acknowledge.toString());
				
				//Find useable presentation contexts
				List presentationContextIndexList = getUsablePresentationContextIndices(acknowledge, abstractSyntax);
				if (presentationContextIndexList.isEmpty()) {
					mErrorDetails = "No presentation context accepted: " + acknowledge.toString();
					mDebug.printError(mErrorDetails);
					return false;
				}
				//Determine the negotiated presentation context to use
				mPresentationContextId = getPresentationContextId(presentationContextIndexList, acknowledge);
                mDebug.print(mDebugKey, "Using mPresentationContextId = " + mPresentationContextId);

                mErrorDetails = "";
				return true;
			} else if (associateRsp instanceof Reject) {
				// The DICOM server did not want to create a session for us
                mErrorDetails = "Association rejected: " + associateRsp.toString();
                mDebug.printError(mErrorDetails);
				return false;
			} else if (associateRsp instanceof Abort) {
				// The DICOM server aborted the creation of a session for us
                mErrorDetails = "Association aborted: " + associateRsp.toString();
                mDebug.printError(mErrorDetails);
				return false;
            } else {
                mErrorDetails = "Unknown association type: " + associateRsp.toString();
                mDebug.printError(mErrorDetails);
                return false;
            }
        } finally {
            psc = null;
            // Cleared whether accepted or not; the helpers that use mRequest are only valid inside
            // associate.
            mRequest = null;
        }
    }
    
	protected int getPresentationContextId(List presentationContextIndexList, Acknowledge acknowledge) {
		// Throws IndexOutOfBoundsException when the SCP accepted no context for the abstract
		// syntax; associate returns false before calling it then.
		int defaultResult = mRequest.getID((Integer) presentationContextIndexList.get(0));

        // Take the first that has the mPreferredTransferSyntax.
        for (int i = 0; 
             i < presentationContextIndexList.size();
             i++) {
            for (int j = 0; j < acknowledge.getPresentationContexts(); j++) {
                // A context matches when its accepted ID equals the requested ID and its transfer
                // syntax is the preferred one; the first match wins.
                if ((acknowledge.getID(j) == mRequest.getID(((Integer) presentationContextIndexList.get(i)).intValue()))
                    && (acknowledge.getTransferSyntax(j).getConstant() == mPreferredTransferSyntax))
                {
				    return acknowledge.getID(j);
                }
            }
        }

		return defaultResult;
	}

	/** mRequest contains all presentation contexts that we have requested.
	 **/
	protected List getUsablePresentationContextIndices(Acknowledge acknowledge, int abstractSyntax) {
		//
		// Find the requested presentation contexts for this abstract syntax that the SCP accepted
        //
		ArrayList arrayList = new ArrayList();
		for (int i = 0; i < mRequest.getPresentationContexts(); i++) {
			if (mRequest.getAbstractSyntax(i).getConstant() == abstractSyntax) {
				for (int j = 0; j < acknowledge.getPresentationContexts(); j++) {
					// Result 0 marks a context the SCP accepted; the request index, not the ID, is
					// stored.
					if ((mRequest.getID(i) == acknowledge.getID(j)) && (acknowledge.getResult(j) == 0)) {
						arrayList.add(new Integer(i));
					}
				}
			}
		}
		return arrayList;
	}

    protected void close() {
        try {
            // Errors on close are swallowed so release and abort paths always finish.
            mSocket.close();
        } catch (Exception ex) {
            // ignore exception at this point.
        }

        // After this the instance cannot associate again.
        mSocket = null;
    }
    
    /**
     * Release the current connection.
     */
    protected boolean release() throws IOException, IllegalValueException {
        //
        // Step 4. Send release request
        //
        try {
            // Skips the release handshake when no association exists, but still closes the socket.
            if (mAssociation != null) {
				mDebug.print(mDebugKey, "Sending release request");
				mAssociation.sendReleaseRequest();
                mAssociation.receiveReleaseResponse();
				mDebug.print(mDebugKey, "Received release response");
                mAssociation = null;
            }
        } finally {
            // The socket is closed even when the release exchange throws.
            close();
        }

        mErrorDetails = "";
        return true;
    }
    
    /**
     * Convertor method that allows to throw this exception in an exception handler.
     *
     * @throws DicomException for any exception that is not of type DicomException. Otherwise the supplied exception.
     */
    public static void throwDicomException(Exception ex) throws DicomException {
        // A DicomException passes through unchanged; anything else is wrapped with its message and
        // kept as the cause.
        if (ex instanceof DicomException) {
            throw (DicomException)ex;
        }

        DicomException newEx = new DicomException(ex.getMessage());
        newEx.initCause(ex);
        throw newEx;
    }
}
