/*
 * Holds a flat, one-field-per-property copy of a PrintProtocol and can rebuild a new PrintProtocol
 * from it. The copying constructor reads nineteen properties out of a protocol and casts each to
 * its expected type. readResolve writes them into a fresh PrintProtocol through setProperty, which
 * skips null fields, so an unset value keeps whatever a new PrintProtocol starts with. Adding a
 * property means adding a field, a line in the constructor and a line in readResolve.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

public class PrintProtocolTransferObject1 {
    private String mName;
    /**
     * Both flags start FALSE for the no-argument constructor, but the copying constructor
     * overwrites them with whatever the protocol holds, null included.
     */
    private Boolean mCollate = Boolean.FALSE;
    private Boolean mTrueSize = Boolean.FALSE;
    private Integer mNumberOfCopies;

    private String mPrintPriority;
    private String mMediumType;
    private String mFilmDestination;
    private String mImageDisplayFormat;
    private String mFilmOrientation;
    private String mFilmSizeID;
    private String mMagnificationType;
    private String mSmoothingType;
    private String mBorderDensity;
    private String mEmptyImageDensity;
    private Integer mMaxDensity;
    private Integer mMinDensity;
    private String mTrim;
    private String mConfigurationInformation;
    private String mRequestedResolutionID;

    /**
     * Leaves every field at its initializer value, so calling readResolve straight after this
     * gives a protocol with only Collate and TrueSize set, both to FALSE.
     */
    public PrintProtocolTransferObject1() {
    }

    /**
     * Each cast throws ClassCastException if the protocol stores a different type under that
     * property, for example a String under NumberOfCopies.
     */
    public PrintProtocolTransferObject1(PrintProtocol protocol) {
        this.mName = (String) protocol.getProperty(PrintProtocol.Name);
        this.mCollate = (Boolean) protocol.getProperty(PrintProtocol.Collate);
        this.mTrueSize = (Boolean) protocol.getProperty(PrintProtocol.TrueSize);
        this.mNumberOfCopies = (Integer) protocol.getProperty(DicomAttribute.NumberOfCopies);

        this.mPrintPriority = (String) protocol.getProperty(DicomAttribute.PrintPriority);
        this.mMediumType = (String) protocol.getProperty(DicomAttribute.MediumType);
        this.mFilmDestination = (String) protocol.getProperty(DicomAttribute.FilmDestination);
        this.mImageDisplayFormat = (String) protocol.getProperty(DicomAttribute.ImageDisplayFormat);
        this.mFilmOrientation = (String) protocol.getProperty(DicomAttribute.FilmOrientation);
        this.mFilmSizeID = (String) protocol.getProperty(DicomAttribute.FilmSizeID);
        this.mMagnificationType = (String) protocol.getProperty(DicomAttribute.MagnificationType);
        this.mSmoothingType = (String) protocol.getProperty(DicomAttribute.SmoothingType);
        this.mBorderDensity = (String) protocol.getProperty(DicomAttribute.BorderDensity);
        this.mEmptyImageDensity = (String) protocol.getProperty(DicomAttribute.EmptyImageDensity);
        this.mMinDensity = (Integer) protocol.getProperty(DicomAttribute.MinDensity);
        this.mMaxDensity = (Integer) protocol.getProperty(DicomAttribute.MaxDensity);
        this.mTrim = (String) protocol.getProperty(DicomAttribute.Trim);
        this.mConfigurationInformation = (String) protocol.getProperty(DicomAttribute.ConfigurationInformation);
        this.mRequestedResolutionID = (String) protocol.getProperty(DicomAttribute.RequestedResolutionID);
    }

    /**
     * Returns a newly built PrintProtocol instead of this object, which is the role a method of
     * this name plays in Java serialization when it swaps in a replacement after reading.
     */
    public PrintProtocol readResolve() {
        PrintProtocol protocol = new PrintProtocol();

        setProperty(protocol, PrintProtocol.Name, mName);
        setProperty(protocol, PrintProtocol.Collate, mCollate);
        // A null TrueSize is forced to FALSE, while a null Collate is simply skipped. For example,
        // with both fields null the result has TrueSize FALSE and Collate as a new PrintProtocol
        // leaves it.
        setProperty(protocol, PrintProtocol.TrueSize, (mTrueSize == null) ? Boolean.FALSE : mTrueSize);

        setProperty(protocol, DicomAttribute.NumberOfCopies, mNumberOfCopies);
        setProperty(protocol, DicomAttribute.PrintPriority, mPrintPriority);
        setProperty(protocol, DicomAttribute.MediumType, mMediumType);
        setProperty(protocol, DicomAttribute.FilmDestination, mFilmDestination);
        setProperty(protocol, DicomAttribute.ImageDisplayFormat, mImageDisplayFormat);
        setProperty(protocol, DicomAttribute.FilmOrientation, mFilmOrientation);
        setProperty(protocol, DicomAttribute.FilmSizeID, mFilmSizeID);
        setProperty(protocol, DicomAttribute.MagnificationType, mMagnificationType);
        setProperty(protocol, DicomAttribute.SmoothingType, mSmoothingType);
        setProperty(protocol, DicomAttribute.BorderDensity, mBorderDensity);
        setProperty(protocol, DicomAttribute.EmptyImageDensity, mEmptyImageDensity);
        setProperty(protocol, DicomAttribute.MinDensity, mMinDensity);
        setProperty(protocol, DicomAttribute.MaxDensity, mMaxDensity);
        setProperty(protocol, DicomAttribute.Trim, mTrim);
        setProperty(protocol, DicomAttribute.ConfigurationInformation, mConfigurationInformation);
        setProperty(protocol, DicomAttribute.RequestedResolutionID, mRequestedResolutionID);

        return protocol;
    }

    /**
     * Null here means no value was captured, so nothing is written; this stops a missing field
     * from replacing the new protocol's own value with null.
     */
    private void setProperty(PrintProtocol _protocol, ModelProperty _property, Object _value) {
        if (_value != null) {
            _protocol.setProperty(_property, _value);
        }
    }
}
