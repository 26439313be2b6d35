/*
 * Small working replacement for the DICOM network toolkit's DIMSE command helper, written from
 * its callers (ZentaLia.Services.VerifyScu, FindScu, MoveScu and ZentaLia.Print.PrintManagementScu)
 * and the DICOM standard, part 7 sections 9.3 and 10.3 (command sets) and annex E (command
 * dictionary); not the vendor's code.
 */
package com.archimed.dicom.network;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;

/**
 * Builds the request command sets the callers send and reads the fields of the command sets
 * they receive. SOP classes are given and returned as the UID constants of
 * com.archimed.dicom.UID.
 */
public class DimseUtil {
    private static final int AFFECTED_SOP_CLASS_UID = DDict.lookupDDict(0x0000, 0x0002);
    private static final int REQUESTED_SOP_CLASS_UID = DDict.lookupDDict(0x0000, 0x0003);
    private static final int COMMAND_FIELD = DDict.lookupDDict(0x0000, 0x0100);
    private static final int MESSAGE_ID = DDict.lookupDDict(0x0000, 0x0110);
    private static final int MESSAGE_ID_BEING_RESPONDED_TO = DDict.lookupDDict(0x0000, 0x0120);
    private static final int MOVE_DESTINATION = DDict.lookupDDict(0x0000, 0x0600);
    private static final int PRIORITY = DDict.lookupDDict(0x0000, 0x0700);
    private static final int DATA_SET_TYPE = DDict.lookupDDict(0x0000, 0x0800);
    private static final int AFFECTED_SOP_INSTANCE_UID = DDict.lookupDDict(0x0000, 0x1000);
    private static final int REQUESTED_SOP_INSTANCE_UID = DDict.lookupDDict(0x0000, 0x1001);
    private static final int ATTRIBUTE_IDENTIFIER_LIST = DDict.lookupDDict(0x0000, 0x1005);
    private static final int ACTION_TYPE_ID = DDict.lookupDDict(0x0000, 0x1008);

    /** Data Set Type values: no data set follows, or one does. */
    private static final int NO_DATA_SET = 0x0101;
    private static final int DATA_SET_PRESENT = 0x0000;

    private DimseUtil() {
    }

    public static DicomObject createEchoRequest(Integer messageId, Integer sopClass)
            throws DicomException, IllegalValueException, UnknownUIDException {
        return command(0x0030, AFFECTED_SOP_CLASS_UID, sopClass, messageId, false);
    }

    public static DicomObject createFindRequest(Integer messageId, Integer sopClass, Integer priority)
            throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0020, AFFECTED_SOP_CLASS_UID, sopClass, messageId, true);
        command.set(PRIORITY, priority);
        return command;
    }

    public static DicomObject createMoveRequest(Integer messageId, Integer sopClass, Integer priority,
                                                String moveDestination) throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0021, AFFECTED_SOP_CLASS_UID, sopClass, messageId, true);
        command.set(PRIORITY, priority);
        command.set(MOVE_DESTINATION, moveDestination);
        return command;
    }

    /**
     * N-GET-RQ; attributes are (group << 16 | element) tags, null asks for all attributes.
     */
    public static DicomObject createNGetRequest(Integer messageId, Integer sopClass, String sopInstance,
                                                int[] attributes) throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0110, REQUESTED_SOP_CLASS_UID, sopClass, messageId, false);
        command.set(REQUESTED_SOP_INSTANCE_UID, sopInstance);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                command.set(ATTRIBUTE_IDENTIFIER_LIST, new Integer(attributes[i]), i);
            }
        }
        return command;
    }

    /**
     * N-CREATE-RQ; a null instance UID lets the peer choose it (it comes back in the response).
     */
    public static DicomObject createCreateRequest(Integer messageId, Integer sopClass, String sopInstance,
                                                  boolean hasDataSet) throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0140, AFFECTED_SOP_CLASS_UID, sopClass, messageId, hasDataSet);
        if (sopInstance != null) {
            command.set(AFFECTED_SOP_INSTANCE_UID, sopInstance);
        }
        return command;
    }

    public static DicomObject createSetRequest(Integer messageId, Integer sopClass, String sopInstance)
            throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0120, REQUESTED_SOP_CLASS_UID, sopClass, messageId, true);
        command.set(REQUESTED_SOP_INSTANCE_UID, sopInstance);
        return command;
    }

    public static DicomObject createActionRequest(Integer messageId, Integer sopClass, String sopInstance,
                                                  boolean hasDataSet, Integer actionTypeId)
            throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0130, REQUESTED_SOP_CLASS_UID, sopClass, messageId, hasDataSet);
        command.set(REQUESTED_SOP_INSTANCE_UID, sopInstance);
        command.set(ACTION_TYPE_ID, actionTypeId);
        return command;
    }

    public static DicomObject createDeleteRequest(Integer messageId, Integer sopClass, String sopInstance)
            throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = command(0x0150, REQUESTED_SOP_CLASS_UID, sopClass, messageId, false);
        command.set(REQUESTED_SOP_INSTANCE_UID, sopInstance);
        return command;
    }

    public static int getCommandType(DicomObject command) throws DicomException {
        return command.getI(COMMAND_FIELD);
    }

    public static String getCommandName(int commandType) {
        String name;
        switch (commandType & 0x7fff) {
        case 0x0001: name = "C-STORE"; break;
        case 0x0010: name = "C-GET"; break;
        case 0x0020: name = "C-FIND"; break;
        case 0x0021: name = "C-MOVE"; break;
        case 0x0030: name = "C-ECHO"; break;
        case 0x0100: name = "N-EVENT-REPORT"; break;
        case 0x0110: name = "N-GET"; break;
        case 0x0120: name = "N-SET"; break;
        case 0x0130: name = "N-ACTION"; break;
        case 0x0140: name = "N-CREATE"; break;
        case 0x0150: name = "N-DELETE"; break;
        case 0x0fff: return "C-CANCEL-RQ";
        default: return "UNKNOWN (0x" + Integer.toHexString(commandType) + ")";
        }
        return name + (((commandType & 0x8000) != 0) ? "-RSP" : "-RQ");
    }

    /**
     * The UID constant of the command's Affected SOP Class UID.
     */
    public static int getAffectedSOPClass(DicomObject command) throws DicomException, UnknownUIDException {
        return UID.getUIDEntry(command.getS(AFFECTED_SOP_CLASS_UID)).getConstant();
    }

    public static int getMessageIDBeingRespondedTo(DicomObject command) throws DicomException {
        return command.getI(MESSAGE_ID_BEING_RESPONDED_TO);
    }

    private static DicomObject command(int commandField, int sopClassTag, Integer sopClass, Integer messageId,
                                       boolean hasDataSet) throws DicomException, IllegalValueException, UnknownUIDException {
        DicomObject command = new DicomObject();
        command.set(sopClassTag, UID.getUIDEntry(sopClass.intValue()).getValue());
        command.set(COMMAND_FIELD, new Integer(commandField));
        command.set(MESSAGE_ID, messageId);
        command.set(DATA_SET_TYPE, new Integer(hasDataSet ? DATA_SET_PRESENT : NO_DATA_SET));
        return command;
    }
}
