/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom.tools;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DDictEntry;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * Sequences: access to attributes nested in sequences of a DicomObject by a path of DDict indices
 * and item numbers: (seq, item, [seq, item, ...,] tag [, valueIndex]). Setting creates the
 * sequences and items on the way (an item number equal to the number of items appends one).
 */
public class Sequences {

    private final DicomObject root;

    public Sequences(DicomObject root) {
        this.root = root;
    }

    public DicomObject getDicomObject() {
        return root;
    }

    /** The item that the (seq, item) pairs of the path lead to, or null; creates them if create. */
    private DicomObject item(int[] path, int pairs, boolean create) throws DicomException {
        DicomObject o = root;
        for (int p = 0; p < pairs; p++) {
            int seq = path[2 * p];
            int index = path[2 * p + 1];
            int size = o.getSize(seq);
            if (index < Math.max(size, 0)) {
                o = (DicomObject) o.get(seq, index);
            } else if (!create) {
                return null;
            } else if (index == Math.max(size, 0)) {
                DicomObject item = new DicomObject();
                o.set(seq, item, index);
                o = item;
            } else {
                throw new DicomException("Item " + index + " of " + DDict.getDescription(seq)
                        + " cannot be created: the sequence has " + Math.max(size, 0) + " items");
            }
        }
        return o;
    }

    /** path: pairs (seq, item), then the tag and optionally the value index. */
    private static int pairs(int[] path) {
        return (path.length - 1) / 2;
    }

    private static int valueIndex(int[] path) {
        return path.length % 2 == 0 ? path[path.length - 1] : 0;
    }

    private static int tag(int[] path) {
        return path[2 * pairs(path)];
    }

    private static void check(int[] path) {
        if (path.length < 3) {
            throw new IllegalArgumentException("A sequence path needs a sequence, an item and a tag");
        }
    }

    public Object get(int... path) throws DicomException {
        check(path);
        DicomObject o = item(path, pairs(path), false);
        return o == null ? null : o.get(tag(path), valueIndex(path));
    }

    public String getS(int... path) throws DicomException {
        check(path);
        DicomObject o = item(path, pairs(path), false);
        return o == null ? null : o.getS(tag(path), valueIndex(path));
    }

    /** Integer.MAX_VALUE when absent, as DicomObject.getI. */
    public int getI(int... path) throws DicomException {
        check(path);
        DicomObject o = item(path, pairs(path), false);
        return o == null ? Integer.MAX_VALUE : o.getI(tag(path), valueIndex(path));
    }

    /** The number of values (items) of the tag at the end of the path, -1 when absent. */
    public int getSize(int... path) throws DicomException {
        check(path);
        DicomObject o = item(path, (path.length - 1) / 2, false);
        return o == null ? -1 : o.getSize(path[path.length - 1]);
    }

    private void setAt(int[] path, Object value, int valueIndex, boolean replaceAll) throws DicomException {
        DicomObject o = item(path, path.length / 2, true);
        int tag = path[path.length - 1];
        if (replaceAll) {
            o.set(tag, value);
        } else {
            o.set(tag, value, valueIndex);
        }
    }

    public void set(int seq, int item, int tag, Object value) throws DicomException {
        setAt(new int[] { seq, item, tag }, value, 0, true);
    }

    public void set(int seq, int item, int tag, Object value, int valueIndex) throws DicomException {
        setAt(new int[] { seq, item, tag }, value, valueIndex, false);
    }

    public void set(int seq1, int item1, int seq2, int item2, int tag, Object value) throws DicomException {
        setAt(new int[] { seq1, item1, seq2, item2, tag }, value, 0, true);
    }

    public void set(int seq1, int item1, int seq2, int item2, int tag, Object value, int valueIndex)
            throws DicomException {
        setAt(new int[] { seq1, item1, seq2, item2, tag }, value, valueIndex, false);
    }

    public void set(int seq1, int item1, int seq2, int item2, int seq3, int item3, int tag, Object value)
            throws DicomException {
        setAt(new int[] { seq1, item1, seq2, item2, seq3, item3, tag }, value, 0, true);
    }

    public void set(int seq1, int item1, int seq2, int item2, int seq3, int item3, int tag, Object value,
            int valueIndex) throws DicomException {
        setAt(new int[] { seq1, item1, seq2, item2, seq3, item3, tag }, value, valueIndex, false);
    }
}
