/*
 * Small working replacement for the DICOM network toolkit's A-ASSOCIATE-RQ parameters, written
 * from its callers (ZentaLia.Services.Scu) and the DICOM standard, part 8 section 9.3.2; not the
 * vendor's code.
 */
package com.archimed.dicom.network;

import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.IllegalValueException;

import java.util.ArrayList;
import java.util.List;

/**
 * The AE titles, maximum PDU length and presentation contexts of an association request.
 * Presentation context IDs are the odd numbers 1, 3, 5, ... in the order the contexts are added.
 */
public class Request {
    private String mCalledTitle = "";
    private String mCallingTitle = "";
    private int mMaxPduSize = 0;
    private final List mAbstractSyntaxes = new ArrayList(); // <UIDEntry>
    private final List mTransferSyntaxes = new ArrayList(); // <UIDEntry[]>

    public void setCalledTitle(String title) {
        mCalledTitle = title;
    }

    public void setCallingTitle(String title) {
        mCallingTitle = title;
    }

    /**
     * The largest PDU this side accepts; 0 means no limit.
     */
    public void setMaxPduSize(int size) {
        mMaxPduSize = size;
    }

    public void addPresentationContext(int abstractSyntax, int[] transferSyntaxes) throws IllegalValueException {
        UIDEntry[] entries = new UIDEntry[transferSyntaxes.length];
        for (int i = 0; i < transferSyntaxes.length; i++) {
            entries[i] = UID.getUIDEntry(transferSyntaxes[i]);
        }
        mAbstractSyntaxes.add(UID.getUIDEntry(abstractSyntax));
        mTransferSyntaxes.add(entries);
    }

    public int getPresentationContexts() {
        return mAbstractSyntaxes.size();
    }

    public UIDEntry getAbstractSyntax(int index) {
        return (UIDEntry) mAbstractSyntaxes.get(index);
    }

    public int getID(int index) {
        return 2 * index + 1;
    }

    String getCalledTitle() {
        return mCalledTitle;
    }

    String getCallingTitle() {
        return mCallingTitle;
    }

    int getMaxPduSize() {
        return mMaxPduSize;
    }

    UIDEntry[] getTransferSyntaxes(int index) {
        return (UIDEntry[]) mTransferSyntaxes.get(index);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("A-ASSOCIATE-RQ called=").append(mCalledTitle)
                .append(" calling=").append(mCallingTitle).append(" maxPdu=").append(mMaxPduSize);
        for (int i = 0; i < getPresentationContexts(); i++) {
            sb.append("\n  context ").append(getID(i)).append(": ").append(getAbstractSyntax(i).getValue());
            UIDEntry[] ts = getTransferSyntaxes(i);
            for (int j = 0; j < ts.length; j++) {
                sb.append(j == 0 ? " [" : ", ").append(ts[j].getValue());
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
