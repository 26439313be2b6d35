/*
 * Small working replacement for the DICOM network toolkit's A-ABORT, written from its callers
 * (ZentaLia.Services.Scu, FindScu, MoveScu) and the DICOM standard, part 8 section 9.3.8; not the
 * vendor's code.
 */
package com.archimed.dicom.network;

/**
 * An A-ABORT: the source and reason values that Association.sendAbort takes, and an abort
 * received in answer to an association request.
 */
public class Abort extends Response {
    /** Source 0: the abort comes from the DICOM UL service-user. */
    public static final int DICOM_UL_SERVICE_USER = 0;
    /** Reason 0: reason not specified. */
    public static final int REASON_NOT_SPECIFIED = 0;

    private final int mSource;
    private final int mReason;

    Abort(int source, int reason) {
        mSource = source;
        mReason = reason;
    }

    @Override
    public String toString() {
        return "A-ABORT source " + mSource + (mSource == DICOM_UL_SERVICE_USER ? " (service-user)" : " (service-provider)")
                + ", reason " + mReason;
    }
}
