/*
 * Pairs a DIMSE command header with an optional data set. toString writes both through the
 * library's dumpVRs into an in-memory stream and returns the text.
 */
package ZentaLia.Services;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A DIMSE message is both command header with a corresponding data part of that command.
 */
public class DimseMessage {
    final DicomObject mHeader;
    final DicomObject mData;
    
    public DimseMessage(DicomObject header, DicomObject data) {
        mHeader = header;
        mData = data;
    }
    
    public DimseMessage(DicomObject header) {
        mHeader = header;
        // A header-only message keeps mData null, which toString reports as "<no data>".
        mData = null;
    }

    public DicomObject getHeader() {
        return mHeader;
    }

    public DicomObject getData() {
        return mData;
    }

    public String getAffectedInstanceUid() throws DicomException {
        return mHeader.getS(13);
    }
    
    @Override
    public String toString() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            ps.println("Header:");
            getHeader().dumpVRs(ps);
            ps.println("Data:");
            if (mData != null) {
                getData().dumpVRs(ps);
            } else {
                ps.println("<no data>");
            }
            // Closing flushes the PrintStream, so every dumped line reaches bos before its bytes
            // are read.
            ps.close();
            // Decodes the bytes with the platform default charset.
            return new String(bos.toByteArray());
        } catch (IOException ex) {
            // An IOException from dumpVRs is rethrown unchecked, carrying only its message text
            // and not the original exception as cause.
            throw new RuntimeException(new StringBuffer().append("Unexpected exception: ").append(ex.toString()).toString());
        }
    }
}
