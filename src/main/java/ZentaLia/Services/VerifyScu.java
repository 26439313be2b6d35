/*
 * Checks that a DICOM peer answers a verification echo. pingWithMessage runs echo, which forms an
 * association, sends an echo request using mMessageId, reads the reply's status and compares it
 * with SUCCESS. The association is then released, and release failures are logged but swallowed.
 * Each failing step returns a short message, logged first through logException; ping reduces the
 * outcome to a boolean.
 */
package ZentaLia.Services;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.network.DimseUtil;

import java.io.IOException;
import java.net.UnknownHostException;

public class VerifyScu
        extends Scu {

    public VerifyScu(DicomConnectionParameters parameters) {
        // Unpacks host, port, called and calling AE titles from the parameters object.
        this(parameters.getHost(), parameters.getPort(), parameters.getCalledAe(), parameters.getCallingAe());
    }

    public VerifyScu(String host, int port, String calledAe, String callingAe) {
        super(host, port, calledAe, callingAe);
        // The process-wide default debug manager, the same one logException uses.
        mDebug = DebugManager.getDefault();
    }

    public boolean ping() {
        String errMsg = pingWithMessage();
        // True exactly when StringCheck judges the returned message blank, which is how success is
        // signalled.
        return StringCheck.isStringBlank(errMsg) ? true : false;
    }

    /**
     * Returns null on success, otherwise a message saying which step failed. Every failure is
     * logged before it is returned. The association is released (the socket closed) afterwards, so
     * a peer that takes one association at a time is free for the next.
     */
    public String pingWithMessage() {
        try {
            // The finally block runs even when echo returns early with an error, so release is
            // attempted after every outcome.
            return echo();
        } finally {
            try {
                release();
            } catch (Exception e) {
                mDebug.printTrace("Release after echo failed: " + e);
            }
        }
    }

    private String echo() {
        DicomObject echoRequestMessage = null;

        String errMsg = null;
        try {
            // A rejection comes back as a message; transport and protocol failures arrive as
            // exceptions and are mapped to messages below.
            errMsg = associate();
        } catch (UnknownHostException e) {
            return logException("Invalid hostname: " + mHost + ".", e);
        } catch (IOException e) {
            return logException("Could not connect to: " + mHost + ":" + mPort + ".", e);
        } catch (IllegalValueException e) {
            // Matches one exact library message text to give a more specific hint; any other
            // IllegalValueException gets the generic association message.
            if(e.getMessage().equals("first byte of PDATA-PDU not 0x04 but '-1'"))
                return logException("Workstation AE title not recognized by the server. Verify the AE Title configurations above, and on the server.",e);
            else
                return logException("Could not form an association.", e);
        } catch (UnknownUIDException e) {
            return logException("Could not form an association.", e);
        }
        if (!StringCheck.isStringBlank(errMsg)) {
            return errMsg;
        }

        mDebug.printTrace("Sending echo request..");
        try {
            // The second argument is the same value passed to associate in the private helper.
            echoRequestMessage = DimseUtil.createEchoRequest(new Integer(
                    mMessageId), new Integer(4097));
            mAssociation.sendInPresentationContext(mPresentationContextId,
                    echoRequestMessage, null);
        } catch (IllegalValueException e) {
            return logException("Communications error.", e);
        } catch (DicomException e) {
            return logException("Communications error.", e);
        } catch (UnknownUIDException e) {
            return logException("Communications error.", e);
        } catch (IOException e) {
            return logException("Communications error.", e);
        }

        int status = 0;
        DicomObject message;
        try {
            message = mAssociation.receiveCommand();
            // Only the status field is read from the response command.
            status = message.getI(9);
        } catch (IllegalValueException e) {
            return logException("Communications error.", e);
        } catch (DicomException e) {
            return logException("Communications error.", e);
        } catch (UnknownUIDException e) {
            return logException("Communications error.", e);
        } catch (IOException e) {
            return logException("Communications error.", e);
        }
        mDebug.printTrace("Received echo response, status: " + status);

        // Any status other than SUCCESS is reported with its number.
        if (status != SUCCESS.intValue()) {
            return ("Received unknown status: " + status);
        } else {
            return null;
        }
    }

    public void close() {
        super.close();
    }

    /**
     * Returns the message unchanged, so callers can log and return in one statement.
     */
    private String logException(String errMsg, Exception e) {
        DebugManager.getDefault().printException(errMsg, e);
        return errMsg;
    }

    private String associate() throws IOException, IllegalValueException,
            UnknownUIDException {
        // A refused association is reported with the called AE title instead of throwing.
        if (!associate(4097)) {
            return "Association rejected by " + mCalledAe;
        } else {
            return null;
        }
    }

}
