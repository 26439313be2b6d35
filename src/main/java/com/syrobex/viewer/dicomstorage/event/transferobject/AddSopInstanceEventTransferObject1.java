/*
 * Holds a flat copy of an add-SOP-instance event. The event constructor copies the event's source
 * and five identifier fields into private strings, and readResolve builds a new event from them.
 * The no-argument constructor leaves every field null.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.AddSopInstanceEvent;

public class AddSopInstanceEventTransferObject1 {
    private String mSource;
    private String mSopInstanceUid;
    private String mSeriesInstanceUid;
    private String mStudyInstanceUid;
    private String mPatientId;
    private String mAccessionNumber;

    public AddSopInstanceEventTransferObject1() {
    }

    public AddSopInstanceEventTransferObject1(AddSopInstanceEvent addSopInstanceEvent) {
        // The cast throws ClassCastException when the event's source is a non-String object, so
        // only events with a string source can be copied.
        mSource = (String) addSopInstanceEvent.getSource();
        mSopInstanceUid = addSopInstanceEvent.sopInstanceUid;
        mSeriesInstanceUid = addSopInstanceEvent.seriesInstanceUid;
        mStudyInstanceUid = addSopInstanceEvent.studyInstanceUid;
        mPatientId = addSopInstanceEvent.patientId;
        mAccessionNumber = addSopInstanceEvent.accessionNumber;
    }

    public AddSopInstanceEvent readResolve() {
        // The source goes through the event constructor, while the identifiers are public fields
        // assigned afterwards.
        AddSopInstanceEvent addSopInstanceEvent = new AddSopInstanceEvent(mSource);
        addSopInstanceEvent.sopInstanceUid = mSopInstanceUid;
        addSopInstanceEvent.seriesInstanceUid = mSeriesInstanceUid;
        addSopInstanceEvent.studyInstanceUid = mStudyInstanceUid;
        addSopInstanceEvent.patientId = mPatientId;
        addSopInstanceEvent.accessionNumber = mAccessionNumber;
        return addSopInstanceEvent;
    }
}
