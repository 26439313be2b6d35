package SolneRix;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.DicomReader;
import com.archimed.dicom.TagReadEvent;
import com.archimed.dicom.TagReadListener;
import com.syrobex.lib.dicomtools.JdtUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Message to carry one or more DicomObjects in zip file form.
 */
public class DicomReplyMessage extends Message {

    /**
     * Class used to skip reading icon image data when reading a DicomObject from
     * a stream, unless the transfer syntax is 8193 or 8194.
     */
    private static class SkipIconImageTagReadListener implements TagReadListener {

        /**
         * This runs once the header is read. For every transfer syntax other than the two listed,
         * the read status is set to 2, which the class comment describes as skipping icon image
         * data.
         */
        public void afterHeader(TagReadEvent evt) {
            final int transferSyntax = JdtUtil.getTransferSyntax(evt.getDicomObject());
            if (transferSyntax != 8193
                    && transferSyntax != 8194) {
                evt.setDataReadStatus(2);
            }
        }
    }

    private List mDicomObjectList;

    /**
     * Constructs a new uninitialized DicomReplyMessage.
     */
    public DicomReplyMessage() {
    }

    /**
     * Constructs a new DicomReplyMessage with a list of DicomObjects.
     * @param dicomObjectList list of DicomObjects.
     */
    public DicomReplyMessage(List dicomObjectList) {
        setDicomObjectList(dicomObjectList);
    }

    /**
     * Set list of DicomObjects.
     * @param dicomObjectList list of DicomObjects.
     */
    public void setDicomObjectList(List dicomObjectList) {
        // The list is copied, so later changes to the caller's list do not alter this message. A
        // null argument throws NullPointerException from the ArrayList constructor.
        mDicomObjectList = new ArrayList(dicomObjectList);
    }

    /**
     * Get list of DicomObjects.
     * @return List representing the list of DicomObjects
     */
    public List getDicomObjectList() {
        return mDicomObjectList;
    }

    /**
     * {@inheritDoc}
     */
    public void read(DataInputStream dataInput)
    throws IOException, SolneRixException {
        // The zip data is framed by VariableBlockInputStream, and write uses the matching
        // VariableBlockOutputStream, so both sides must keep that pairing.
        setDicomObjectList(readZippedDicom(new VariableBlockInputStream(dataInput)));
    }

    /**
     * {@inheritDoc}
     */
    public void write(DataOutputStream dataOutput)
    throws IOException, SolneRixException {
        writeZippedDicom(new VariableBlockOutputStream(dataOutput), mDicomObjectList);
    }

    private static String getSopInstanceUid(DicomObject dobj) throws DicomException {
        return dobj.getS(63);
    }

    /**
     * {@inheritDoc}
     */
    public int getLength() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getCode() {
        return MessageFactory.DICOM_REPLY_MESSAGE_CODE;
    }

    /**
     * {@inheritDoc}
     */
    public void validateMessage(State currentState) throws SolneRixException {
        validateMessage(currentState, State.ESTABLISHING_REQUEST);
    }

    /**
     * Read a list of DicomObjects from a stream.
     * @param dataInput InputStream with zipped DicomObject data.
     * @return List DicomObjects read from stream.
     * @throws IOException if errors occurred reading stream.
     * @throws SolneRixException if a protocol error occurred.
     */
    public static List readZippedDicom(InputStream dataInput)
    throws IOException, SolneRixException {
        // Closing the zip stream in the finally block also closes the stream passed in, even when
        // reading fails.
        ZipInputStream zinput = new ZipInputStream(dataInput);
        try {
            DicomReader reader = new DicomReader();
            // One reader and one listener are reused for every entry in the archive.
            reader.addTagReadListener(new SkipIconImageTagReadListener(), 699);

            List dicomObjectList = new ArrayList();

            for (ZipEntry zentry = zinput.getNextEntry(); zentry != null; zentry = zinput.getNextEntry()) {

                // ignore non-DICOM files
                if (!zentry.getName().endsWith(".dcm")) {
                    continue;
                }

                try {
                    // The reader consumes data from the zip stream, which is positioned at the
                    // current entry.
                    DicomObject dicom = reader.read(zinput, true);
                    dicomObjectList.add(dicom);
                }
                catch (DicomException ex) {
                    // The entry name is added to the message so the failing file inside the
                    // archive can be identified.
                    final SolneRixException wrapperException
                        = new SolneRixException(ex.toString() + ": reading file " + zentry.getName(), ex);
                    throw wrapperException;
                }
            }
            return dicomObjectList;
        }
        finally {
            zinput.close();
        }
    }

    /**
     * Write a list of DicomObjects to a stream.
     * @param dataOutput OuputStream to write zipped DicomObject data.
     * @param dicomObjectList List of DicomObjects to write.
     * @throws IOException if error occured writing to stream.
     * @throws SolneRixException if a protocol error occurred.
     */
    public static void writeZippedDicom(OutputStream dataOutput, List dicomObjectList)
    throws IOException, SolneRixException {
        ZipOutputStream zoutput = new ZipOutputStream(dataOutput);
        try {
            for (Iterator i = dicomObjectList.iterator(); i.hasNext(); ) {
                final DicomObject dicom = (DicomObject) i.next();
                // Entry names are the SOP instance UID plus ".dcm", which is the suffix the reader
                // filters on. Two objects with the same UID give duplicate entry names, which
                // ZipOutputStream rejects with a ZipException.
                final ZipEntry zentry = new ZipEntry(getSopInstanceUid(dicom) + ".dcm");
                zoutput.putNextEntry(zentry);
                dicom.write(zoutput, true);
                zoutput.closeEntry();
            }
        }
        catch (DicomException ex) {
            SolneRixException j2cException = new SolneRixException(ex);
            throw j2cException;
        }
        finally {
            // Closing the zip stream also closes the output stream passed in, so the caller cannot
            // write to it afterwards.
            zoutput.close();
        }
    }

    /**
     * Test method
     */
    public static void main(String[] args) throws Exception {
        // Expects exactly two arguments, an input zip path and an output zip path, and exits with
        // -1 otherwise.
        if (args.length != 2) {
            System.out.println("Usage: DicomReplyMessage in.zip out.zip");
            System.exit(-1);
        }
        final String inputFile = args[0];
        System.out.println("Reading from zip file " + inputFile);
        final List dicomList = readZippedDicom(new BufferedInputStream(new FileInputStream(inputFile)));

        for (Iterator i = dicomList.iterator(); i.hasNext(); ) {
            final DicomObject dicom = (DicomObject) i.next();
            System.out.println("\nDumping DicomObject:\n");
            dicom.dumpVRs(System.out);
        }

        System.out.println("Writing to zip file");
        writeZippedDicom(new FileOutputStream(args[1]), dicomList);
    }
}
