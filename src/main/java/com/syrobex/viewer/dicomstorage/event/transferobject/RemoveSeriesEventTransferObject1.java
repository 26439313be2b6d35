/*
 * Holds a flat copy of a remove-series event. The event constructor copies its source and four
 * identifiers, and readResolve creates a new event holding the same values. Unlike the
 * add-SOP-instance transfer object, it carries no SOP instance UID.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.RemoveSeriesEvent;

public class RemoveSeriesEventTransferObject1 {
    private String mSource;
    private String mSeriesInstanceUid;
    private String mStudyInstanceUid;
    private String mPatientId;
    private String mAccessionNumber;

    public RemoveSeriesEventTransferObject1() {
    }

    public RemoveSeriesEventTransferObject1(RemoveSeriesEvent addSopInstanceEvent) {
        // Throws ClassCastException when the event's source is a non-String object.
        mSource = (String) addSopInstanceEvent.getSource();
        mSeriesInstanceUid = addSopInstanceEvent.seriesInstanceUid;
        mStudyInstanceUid = addSopInstanceEvent.studyInstanceUid;
        mPatientId = addSopInstanceEvent.patientId;
        mAccessionNumber = addSopInstanceEvent.accessionNumber;
    }

    public RemoveSeriesEvent readResolve() {
        RemoveSeriesEvent removeSeriesEvent = new RemoveSeriesEvent(mSource);
        removeSeriesEvent.seriesInstanceUid = mSeriesInstanceUid;
        removeSeriesEvent.studyInstanceUid = mStudyInstanceUid;
        removeSeriesEvent.patientId = mPatientId;
        removeSeriesEvent.accessionNumber = mAccessionNumber;
        return removeSeriesEvent;
    }
}
