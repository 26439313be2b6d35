/*
 * Copies the fields of a Series into a plain holder and builds a new Series back from them. The
 * copying constructor takes a separate Date for the series time, so later changes to the source's
 * Date do not reach the holder. readResolve creates a fresh Series on each call and passes each
 * held value, including the held Date object, to that Series's setters.
 */
package com.syrobex.datamodels.patient.transferobject;

import DataModels.PatientModels.Series;

import java.util.Date;

public class SeriesTransferObject1
{
    private String mBodyPartExamined = null;
    private String mModality = null;
    private int mNumberOfImages = 0;
    private Date mSeriesDateTime = null;
    private String mSeriesDescription = null;
    private String mSeriesInstanceUid = null;
    private String mSeriesNumber = null;
    private String mViewPosition = null;
    private String mStudyInstanceUid = null;

    /**
     * Leaves every reference field null and the image count at zero, so readResolve on such an
     * instance yields a Series set to exactly those values.
     */
    public SeriesTransferObject1()
    {
        super();
    }

    public SeriesTransferObject1(final Series series)
    {
        super();
        mBodyPartExamined = series.getBodyPartExamined();
        mModality = series.getModality();
        mNumberOfImages = series.getNumberOfImages();
        mSeriesDateTime = series.getSeriesDateTime() == null ? null : new Date(series.getSeriesDateTime().getTime());
        mSeriesDescription = series.getSeriesDescription();
        mSeriesInstanceUid = series.getSeriesInstanceUid();
        mSeriesNumber = series.getSeriesNumber();
        mViewPosition = series.getViewPosition();
        mStudyInstanceUid = series.getStudyInstanceUid();
    }

    public Series readResolve()
    {
        final Series series = new Series();
        series.setBodyPartExamined(mBodyPartExamined);
        series.setModality(mModality);
        series.setNumberOfImages(mNumberOfImages);
        series.setSeriesDateTime(mSeriesDateTime);
        series.setSeriesDescription(mSeriesDescription);
        series.setSeriesInstanceUid(mSeriesInstanceUid);
        series.setSeriesNumber(mSeriesNumber);
        series.setViewPosition(mViewPosition);
        series.setStudyInstanceUid(mStudyInstanceUid);
        return series;
    }
}
