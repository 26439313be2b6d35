/*
 * Small working replacement for the DICOM network toolkit's A-ASSOCIATE-AC, written from its
 * callers (ZentaLia.Services.Scu) and the DICOM standard, part 8 section 9.3.3; not the vendor's
 * code.
 */
package com.archimed.dicom.network;

import com.archimed.dicom.UIDEntry;

/**
 * An association acceptance: for each presentation context item the peer returned, its ID, its
 * result (0 acceptance, 1 user-rejection, 2 no-reason, 3 abstract syntax not supported, 4
 * transfer syntaxes not supported) and the transfer syntax it chose; plus the peer's maximum PDU
 * length (0 = no limit).
 */
public class Acknowledge extends Response {
    private final int[] mIds;
    private final int[] mResults;
    private final UIDEntry[] mTransferSyntaxes;
    private final int mMaxPduSize;

    Acknowledge(int[] ids, int[] results, UIDEntry[] transferSyntaxes, int maxPduSize) {
        mIds = ids;
        mResults = results;
        mTransferSyntaxes = transferSyntaxes;
        mMaxPduSize = maxPduSize;
    }

    public int getPresentationContexts() {
        return mIds.length;
    }

    public int getID(int index) {
        return mIds[index];
    }

    public int getResult(int index) {
        return mResults[index];
    }

    /**
     * The transfer syntax of an accepted context; null for a rejected context whose (not
     * significant) transfer syntax is not a known UID.
     */
    public UIDEntry getTransferSyntax(int index) {
        return mTransferSyntaxes[index];
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("A-ASSOCIATE-AC maxPdu=").append(mMaxPduSize);
        for (int i = 0; i < mIds.length; i++) {
            sb.append("\n  context ").append(mIds[i]).append(": result ").append(mResults[i]);
            if (mTransferSyntaxes[i] != null) {
                sb.append(", ").append(mTransferSyntaxes[i].getValue());
            }
        }
        return sb.toString();
    }
}
