/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DicomReader: reads DicomObjects from streams like DicomObject.read, telling registered
 * TagReadListeners when the header of the attribute they listen to has been read (they may have
 * its value skipped).
 */
public class DicomReader {

    private final Map listeners = new HashMap();

    public DicomReader() {
    }

    /** Registers a listener for the attribute with this DDict index. */
    public void addTagReadListener(TagReadListener listener, int dname) {
        DDictEntry e = DDict.getEntry(dname);
        if (e == null) {
            throw new IllegalArgumentException("Unknown DDict index: " + dname);
        }
        Long key = DicomObject.key(e.getGroup(), e.getElement());
        List list = (List) listeners.get(key);
        if (list == null) {
            list = new ArrayList();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    /** Reads one Part 10 file or bare data set; without readPixelData it stops before the pixel data. */
    public DicomObject read(InputStream in, boolean readPixelData) throws IOException, DicomException {
        DicomObject o = new DicomObject();
        new DicomCodec.Reader(in, readPixelData, listeners).readInto(o);
        return o;
    }

    public DicomObject read(InputStream in) throws IOException, DicomException {
        return read(in, true);
    }
}
