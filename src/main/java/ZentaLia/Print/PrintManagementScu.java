/*
 * Print management SCU built on the Scu base association. Each operation builds a get, create,
 * set, action or delete command with DimseUtil and passes it to sendRequest, which sends it, waits
 * for the response command, checks its status and reads any dataset. Status codes named in the
 * constructor list are collected as warnings instead of thrown. associate must succeed first,
 * because sendRequest uses the association and presentation context held by the base class. A film
 * box is linked to its session at creation, and setImageBox reads image box UIDs from the film box
 * response data.
 */
package ZentaLia.Print;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.DimseException;
import ZentaLia.Services.DimseMessage;
import ZentaLia.Services.Scu;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.SOPInstance;
import com.archimed.dicom.UnknownUIDException;
import com.archimed.dicom.network.DimseUtil;
import com.archimed.dicom.tools.Sequences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintManagementScu extends Scu {
    /**
     * One DimseException is added for each warning-status response; no method here clears the
     * list, so it covers every request made through this instance.
     */
    private List mWarnings = new ArrayList();
    /**
     * Filled with a copy of the caller's list, so later changes to that list do not change which
     * statuses count as warnings.
     */
    private final List mWarningStatusCodes = new ArrayList();
        
    public PrintManagementScu(DicomConnectionParameters connectionParameters,
                              List warningStatusCodes) {
        super(connectionParameters);
        mWarningStatusCodes.addAll(warningStatusCodes);
    }

    /**
     * Passes 12292 to the base associate; the returned false, rather than an exception, signals a
     * refused association.
     */
    protected boolean associate() throws IOException, IllegalValueException,
            UnknownUIDException {
        return associate(12292);
    }

    protected boolean release() throws IOException, IllegalValueException {
        return super.release();
    }

    /**
     * Get request for the class 4115 instance whose UID is looked up from entry 16387; the
     * response message is returned unchanged.
     */
    DimseMessage getPrinter() throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        DicomObject command = DimseUtil.createNGetRequest(new Integer(mMessageId),
                new Integer(4115), SOPInstance.getUIDEntry(16387).getValue(), null);
        mDebug.printTrace("Getting Printer Status:");
        DimseMessage printerStatus = sendRequest(new DimseMessage(command, null));
        return printerStatus;
    }

    /**
     * The create request carries no instance UID; the controller uses the affected instance UID of
     * the response as the film session UID in every later call.
     */
    DimseMessage createFilmSession(Map attributes) throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        DicomObject command = DimseUtil.createCreateRequest(new Integer(mMessageId),
                                                            new Integer(4108),
                                                            null,
                                                            true);
        DicomObject filmSessionAttributes = new DicomObject();
        copyAttributeValues(filmSessionAttributes, attributes);
        mDebug.printTrace("Create Film Session:");
        return sendRequest(new DimseMessage(command, filmSessionAttributes));
    }

    DimseMessage createFilmBox(String filmSessionUID, Map filmBoxAttributes) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        DicomObject command = DimseUtil.createCreateRequest(new Integer(mMessageId),
                new Integer(4109), null, true);
        DicomObject filmBoxAttrs = new DicomObject();
        copyAttributeValues(filmBoxAttrs, filmBoxAttributes);
        // Item 0 of sequence 725 receives the UID looked up for 4108, the class used to create the
        // session, and the given session UID, which ties the new box to that session.
        Sequences filmBox = new  Sequences(filmBoxAttrs);
        filmBox.set(725, 0, 115,
                SOPInstance.getUIDEntry(4108).getValue());
        filmBox.set(725, 0, 116,
                filmSessionUID);
        DimseMessage message = new DimseMessage(command, filmBoxAttrs);
        mDebug.printTrace("Create Film Box:");
        return sendRequest(message);
    }

    DimseMessage setImageBox(DicomObject filmBox, int index, DicomObject image)
            throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        Sequences filmBoxSeq = new Sequences(filmBox);
        // The image box UID comes from item index of sequence 726 in the film box response data.
        // index is zero-based here, while element 729 takes index + 1; e.g. index 0 selects item 0
        // and position 1.
        String imageBoxUID = filmBoxSeq.getS(726, index,
                116);
        DicomObject command = DimseUtil.createSetRequest(new Integer(mMessageId),
                                                         new Integer(4110),
                                                         imageBoxUID);
        
        image.set(729, new Integer(index + 1)); // image position is 1 based
        mDebug.printTrace("Set image data into image box " + index + ":");
        return sendRequest(new DimseMessage(command, image));
    }

    /**
     * Both print methods send the same action and differ only in class: 4109 for a single film
     * box, 4108 for the whole session.
     */
    DimseMessage printFilmBox(String filmBoxUID) throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        mDebug.printTrace("Printing Film Box " + filmBoxUID);
        return print(4109, filmBoxUID);
    }

    DimseMessage printFilmSession(String filmSessionUID)
            throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        mDebug.printTrace("Printing Film Session " + filmSessionUID);
        return print(4108, filmSessionUID);
    }

    private DimseMessage print(int classUID, String instanceUID) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        // Action request without data and with action value 1; the response status is checked in
        // sendRequest like any other request.
        DicomObject command = DimseUtil.createActionRequest(new Integer(mMessageId),
                                                            new Integer(classUID),
                                                            instanceUID, 
                                                            false,
                                                            new Integer(1));
        return sendRequest(new DimseMessage(command, null));
    }

    DimseMessage deleteFilmSession(String filmSessionUID) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        DicomObject command = DimseUtil.createDeleteRequest(new Integer(mMessageId),
                                                            new Integer(4108),
                                                            filmSessionUID);
        mDebug.printTrace("Closing session:");
        return sendRequest(new DimseMessage(command, null));
    }

    /**
     * Unlike deleteFilmSession the response is dropped, but a failing status still throws from
     * sendRequest.
     */
    void deleteFilmBox(String filmBoxUID) throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        DicomObject command = DimseUtil.createDeleteRequest(new Integer(mMessageId),
                                                            new Integer(4109),
                                                            filmBoxUID);
        mDebug.printTrace("Deleting the film box:");
        sendRequest(new DimseMessage(command, null));
    }

    List getWarnings() {
        // Returns a copy, so callers cannot add to or clear the SCU's own list.
        return new ArrayList(mWarnings);
    }

    /**
     * The order is fixed: send the command and data, receive the response command, check the
     * status, and only then read any dataset; a failing status throws before the dataset is read.
     */
    private DimseMessage sendRequest(DimseMessage message) throws DicomException, IOException,
            IllegalValueException, UnknownUIDException, DimseException {
        mDebug.printTrace(message.toString());
        mAssociation.sendInPresentationContext(mPresentationContextId, message.getHeader(),
                message.getData());
        DicomObject response = mAssociation.receiveCommand();
        // A response without element 9 gives a null status, which matches neither a warning code
        // nor SUCCESS and therefore throws.
        Integer status = (Integer) response.get(9);
        mDebug.printTrace("Response status: " + status);
        handleUnsuccessfulStatus(message, status);
        message = constructResponse(response);
        mDebug.printTrace(message.toString());
        return message;
    }

    private DimseMessage constructResponse(DicomObject header) throws IOException,
            IllegalValueException, DicomException, UnknownUIDException {
        Integer type = (Integer) header.get(8);
        // The dataset is read only when element 8 is present and differs from
        // DATASET_TYPE_NO_DATA, so a missing type element still triggers a read.
        boolean noData = (type != null && DATASET_TYPE_NO_DATA.equals(type));
        DicomObject data = (noData ? null : mAssociation.receiveData());
        return new DimseMessage(header, data);
    }

    private void handleUnsuccessfulStatus(DimseMessage request, Integer status)
            throws DimseException {
        // statuses listed as warnings are collected instead of failing the request
        if (mWarningStatusCodes.contains(status)) {
            mWarnings.add(new DimseException(request, status));
        } else if (!SUCCESS.equals(status)) {
            throw new DimseException(request, status);
        }
    }

    private void copyAttributeValues(DicomObject imageObject, Map attributes)
            throws DicomException {
        // The cast assumes Integer keys; each value is set as it stands under that tag, and a key
        // of any other type fails with ClassCastException.
        for (Integer tag : (Set<Integer>) attributes.keySet()) {
            Object attributeValue = attributes.get(tag);
            imageObject.set(tag.intValue(), attributeValue);
        }
    }

}
