/*
 * Small working replacement for the DICOM network toolkit's association (the DICOM upper layer
 * over TCP), written from its callers (ZentaLia.Services.Scu and its subclasses) and the DICOM
 * standard, part 8 sections 9.3 (PDU structure) and annex E (presentation data values); not the
 * vendor's code.
 */
package com.archimed.dicom.network;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The requestor side of one association on a connected stream pair: A-ASSOCIATE request and
 * answer, DIMSE messages as P-DATA-TF presentation data values, A-RELEASE and A-ABORT.
 * Command sets always travel in implicit VR little endian; data sets in the transfer syntax the
 * peer accepted for their presentation context.
 */
public class Association {
    private static final String APPLICATION_CONTEXT_NAME = "1.2.840.10008.3.1.1.1";
    private static final int IMPLICIT_VR_LITTLE_ENDIAN = 8193;

    private final DataInputStream mIn;
    private final OutputStream mOut;
    private String mImplementationVersionName;
    private String mImplementationClassUID;
    /** Largest PDU the peer accepts, 0 = no limit. */
    private int mPeerMaxPdu = 0;
    /** Accepted transfer syntax constant per presentation context ID. */
    private final Map mTransferSyntaxes = new HashMap(); // <Integer, Integer>
    /** The P-DATA-TF PDU being read and the position of its next PDV item. */
    private byte[] mPdu = null;
    private int mPduPos = 0;

    public Association(InputStream in, OutputStream out) {
        mIn = new DataInputStream(in);
        mOut = new BufferedOutputStream(out);
    }

    public void setImplementationVersionName(String name) {
        mImplementationVersionName = name;
    }

    public void setImplementationClassUID(String uid) {
        mImplementationClassUID = uid;
    }

    public void sendAssociateRequest(Request request) throws IOException, IllegalValueException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(1); // protocol version 1
        pdu.write(0);
        pdu.write(0);
        pdu.write(aeTitle(request.getCalledTitle()));
        pdu.write(aeTitle(request.getCallingTitle()));
        pdu.write(new byte[32]);
        writeItem(pdu, 0x10, ascii(APPLICATION_CONTEXT_NAME));
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            ByteArrayOutputStream context = new ByteArrayOutputStream();
            context.write(request.getID(i));
            context.write(new byte[3]);
            writeItem(context, 0x30, ascii(request.getAbstractSyntax(i).getValue()));
            UIDEntry[] transferSyntaxes = request.getTransferSyntaxes(i);
            for (int j = 0; j < transferSyntaxes.length; j++) {
                writeItem(context, 0x40, ascii(transferSyntaxes[j].getValue()));
            }
            writeItem(pdu, 0x20, context.toByteArray());
        }
        ByteArrayOutputStream userInfo = new ByteArrayOutputStream();
        int max = request.getMaxPduSize();
        writeItem(userInfo, 0x51, new byte[] {(byte) (max >>> 24), (byte) (max >>> 16), (byte) (max >>> 8), (byte) max});
        if (mImplementationClassUID != null) {
            writeItem(userInfo, 0x52, ascii(mImplementationClassUID));
        }
        if (mImplementationVersionName != null) {
            writeItem(userInfo, 0x55, ascii(mImplementationVersionName));
        }
        writeItem(pdu, 0x50, userInfo.toByteArray());
        writePdu(0x01, pdu.toByteArray());
    }

    /**
     * Reads the peer's answer: an Acknowledge, a Reject or an Abort.
     */
    public Response receiveAssociateResponse() throws IOException, IllegalValueException, UnknownUIDException {
        int type = mIn.read();
        if (type == -1) {
            // A peer that drops the connection instead of answering (as some do for a calling AE
            // title they do not know) is reported the way VerifyScu recognises it.
            throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '-1'");
        }
        byte[] body = readPduBody();
        if (type == 0x03) {
            return new Reject(body[1] & 0xff, body[2] & 0xff, body[3] & 0xff);
        } else if (type == 0x07) {
            return new Abort(body[2] & 0xff, body[3] & 0xff);
        } else if (type != 0x02) {
            throw new IllegalValueException("first byte of A-ASSOCIATE-AC-PDU not 0x02 but '" + type + "'");
        }

        int contexts = 0;
        for (int p = 68; p + 4 <= body.length; p += 4 + u16(body, p + 2)) {
            if ((body[p] & 0xff) == 0x21) {
                contexts++;
            }
        }
        int[] ids = new int[contexts];
        int[] results = new int[contexts];
        UIDEntry[] transferSyntaxes = new UIDEntry[contexts];
        int maxPdu = 0;
        int c = 0;
        for (int p = 68; p + 4 <= body.length; p += 4 + u16(body, p + 2)) {
            int itemType = body[p] & 0xff;
            int start = p + 4;
            int end = start + u16(body, p + 2);
            if (itemType == 0x21) {
                ids[c] = body[start] & 0xff;
                results[c] = body[start + 2] & 0xff;
                for (int q = start + 4; q + 4 <= end; q += 4 + u16(body, q + 2)) {
                    if ((body[q] & 0xff) == 0x40) {
                        String uid = uid(body, q + 4, u16(body, q + 2));
                        if (results[c] == 0) {
                            transferSyntaxes[c] = UID.getUIDEntry(uid);
                            mTransferSyntaxes.put(new Integer(ids[c]), new Integer(transferSyntaxes[c].getConstant()));
                        } else {
                            // Not significant for a rejected context and possibly empty.
                            try {
                                transferSyntaxes[c] = UID.getUIDEntry(uid);
                            } catch (UnknownUIDException ex) {
                                transferSyntaxes[c] = null;
                            }
                        }
                    }
                }
                c++;
            } else if (itemType == 0x50) {
                for (int q = start; q + 4 <= end; q += 4 + u16(body, q + 2)) {
                    if ((body[q] & 0xff) == 0x51) {
                        maxPdu = (int) u32(body, q + 4);
                    }
                }
            }
        }
        mPeerMaxPdu = maxPdu;
        return new Acknowledge(ids, results, transferSyntaxes, maxPdu);
    }

    /**
     * Sends a DIMSE message: the command set, then the data set if there is one, each as
     * presentation data values in P-DATA-TF PDUs no larger than the peer accepts.
     */
    public void sendInPresentationContext(int presentationContextId, DicomObject command, DicomObject data)
            throws IOException, IllegalValueException, DicomException, UnknownUIDException {
        ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
        command.write(commandBytes, false, IMPLICIT_VR_LITTLE_ENDIAN, true, false);
        sendPdvs(presentationContextId, commandBytes.toByteArray(), true);
        if (data != null) {
            Integer transferSyntax = (Integer) mTransferSyntaxes.get(new Integer(presentationContextId));
            ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
            data.write(dataBytes, false, (transferSyntax == null) ? IMPLICIT_VR_LITTLE_ENDIAN : transferSyntax.intValue(), false, false);
            sendPdvs(presentationContextId, dataBytes.toByteArray(), false);
        }
    }

    /**
     * Reads the next command set.
     */
    public DicomObject receiveCommand() throws IOException, IllegalValueException, DicomException, UnknownUIDException {
        return parse(receivePdvs(true));
    }

    /**
     * Reads the data set that follows the last command set.
     */
    public DicomObject receiveData() throws IOException, IllegalValueException, DicomException, UnknownUIDException {
        return parse(receivePdvs(false));
    }

    public void sendReleaseRequest() throws IOException {
        writePdu(0x05, new byte[4]);
    }

    public void receiveReleaseResponse() throws IOException, IllegalValueException {
        int type = mIn.read();
        if (type == -1) {
            throw new IOException("Connection closed by the peer before it answered the release request");
        }
        byte[] body = readPduBody();
        if (type == 0x07) {
            throw new IOException("Association aborted by the peer: " + new Abort(body[2] & 0xff, body[3] & 0xff));
        } else if (type != 0x06) {
            throw new IllegalValueException("first byte of A-RELEASE-RP-PDU not 0x06 but '" + type + "'");
        }
    }

    public void sendAbort(int source, int reason) throws IOException {
        writePdu(0x07, new byte[] {0, 0, (byte) source, (byte) reason});
    }

    private DicomObject parse(byte[] bytes) throws IOException, DicomException {
        DicomObject object = new DicomObject();
        object.read(new ByteArrayInputStream(bytes));
        return object;
    }

    private void sendPdvs(int presentationContextId, byte[] bytes, boolean command) throws IOException {
        int fragment = (mPeerMaxPdu > 6) ? mPeerMaxPdu - 6 : Math.max(bytes.length, 1);
        int offset = 0;
        do {
            int length = Math.min(fragment, bytes.length - offset);
            boolean last = (offset + length == bytes.length);
            byte[] pdv = new byte[6 + length];
            putU32(pdv, 0, 2 + length);
            pdv[4] = (byte) presentationContextId;
            pdv[5] = (byte) ((command ? 1 : 0) | (last ? 2 : 0));
            System.arraycopy(bytes, offset, pdv, 6, length);
            writePdu(0x04, pdv);
            offset += length;
        } while (offset < bytes.length);
    }

    private byte[] receivePdvs(boolean command) throws IOException, IllegalValueException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            if (mPdu == null || mPduPos + 6 > mPdu.length) {
                int type = mIn.read();
                if (type == 0x07) {
                    byte[] body = readPduBody();
                    throw new IOException("Association aborted by the peer: " + new Abort(body[2] & 0xff, body[3] & 0xff));
                } else if (type != 0x04) {
                    throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '" + type + "'");
                }
                mPdu = readPduBody();
                mPduPos = 0;
                continue;
            }
            int length = (int) u32(mPdu, mPduPos);
            int header = mPdu[mPduPos + 5] & 0xff;
            if (((header & 1) != 0) != command) {
                throw new IllegalValueException("PDV holds " + (command ? "data where a command" : "a command where data")
                        + " was expected");
            }
            message.write(mPdu, mPduPos + 6, length - 2);
            mPduPos += 4 + length;
            if ((header & 2) != 0) {
                return message.toByteArray();
            }
        }
    }

    private byte[] readPduBody() throws IOException {
        mIn.readByte();
        byte[] body = new byte[mIn.readInt()];
        mIn.readFully(body);
        return body;
    }

    private void writePdu(int type, byte[] body) throws IOException {
        byte[] header = new byte[6];
        header[0] = (byte) type;
        putU32(header, 2, body.length);
        mOut.write(header);
        mOut.write(body);
        mOut.flush();
    }

    private static void writeItem(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(0);
        out.write(value.length >>> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] aeTitle(String title) throws IllegalValueException {
        if (title == null || title.trim().length() == 0 || title.length() > 16) {
            throw new IllegalValueException("AE title must have 1 to 16 characters: '" + title + "'");
        }
        byte[] bytes = new byte[16];
        java.util.Arrays.fill(bytes, (byte) ' ');
        byte[] ascii = ascii(title);
        System.arraycopy(ascii, 0, bytes, 0, ascii.length);
        return bytes;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A UID value, without the trailing null or space padding some peers send. */
    private static String uid(byte[] b, int offset, int length) {
        String s = new String(b, offset, length, java.nio.charset.StandardCharsets.US_ASCII);
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == 0 || s.charAt(end - 1) == ' ')) {
            end--;
        }
        return s.substring(0, end);
    }

    private static int u16(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
    }

    private static long u32(byte[] b, int offset) {
        return ((long) u16(b, offset) << 16) | u16(b, offset + 2);
    }

    private static void putU32(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >>> 24);
        b[offset + 1] = (byte) (value >>> 16);
        b[offset + 2] = (byte) (value >>> 8);
        b[offset + 3] = (byte) value;
    }
}
