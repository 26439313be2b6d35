/*
 * Small working replacement for the DICOM network toolkit's A-ASSOCIATE-RJ, written from its
 * callers (ZentaLia.Services.Scu) and the DICOM standard, part 8 section 9.3.4; not the vendor's
 * code.
 */
package com.archimed.dicom.network;

/**
 * An association rejection: result, source and reason/diagnosis as the peer sent them.
 */
public class Reject extends Response {
    private final int mResult;
    private final int mSource;
    private final int mReason;

    Reject(int result, int source, int reason) {
        mResult = result;
        mSource = source;
        mReason = reason;
    }

    @Override
    public String toString() {
        String result = (mResult == 1) ? "rejected-permanent" : (mResult == 2) ? "rejected-transient" : "result " + mResult;
        String source;
        String reason = "reason " + mReason;
        if (mSource == 1) {
            source = "DICOM UL service-user";
            if (mReason == 1) {
                reason = "no-reason-given";
            } else if (mReason == 2) {
                reason = "application-context-name-not-supported";
            } else if (mReason == 3) {
                reason = "calling-AE-title-not-recognized";
            } else if (mReason == 7) {
                reason = "called-AE-title-not-recognized";
            }
        } else if (mSource == 2) {
            source = "DICOM UL service-provider (ACSE)";
            if (mReason == 1) {
                reason = "no-reason-given";
            } else if (mReason == 2) {
                reason = "protocol-version-not-supported";
            }
        } else if (mSource == 3) {
            source = "DICOM UL service-provider (presentation)";
            if (mReason == 1) {
                reason = "temporary-congestion";
            } else if (mReason == 2) {
                reason = "local-limit-exceeded";
            }
        } else {
            source = "source " + mSource;
        }
        return "A-ASSOCIATE-RJ " + result + ", " + source + ", " + reason;
    }
}
