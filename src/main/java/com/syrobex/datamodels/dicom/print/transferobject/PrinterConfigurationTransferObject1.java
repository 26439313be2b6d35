/*
 * Holds a copy of a PrinterConfiguration's default protocol and of the Validator for each of
 * eighteen print properties, and can rebuild a configuration from them. The copying constructor
 * pulls one validator per property through getValidator. readResolve creates a new
 * PrinterConfiguration, sets the default protocol, then registers each validator that is not null
 * through setValidator. The protocol Name has no validator field, so no validator is carried for
 * it. Each new property needs a field here plus matching lines in both the constructor and
 * readResolve.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.validation.Validator;

public class PrinterConfigurationTransferObject1 {
    /**
     * Holds the configuration's PrintProtocol object itself rather than a
     * PrintProtocolTransferObject1. It stays null when built by the no-argument constructor.
     */
    private PrintProtocol mDefaultProtocol = null;
    /**
     * One field per property, named after it; each is null when the configuration returned no
     * validator for that property at copy time.
     */
    private Validator mCollateValidator;
    private Validator mTrueSizeValidator;
    private Validator mNumberOfCopiesValidator;
    private Validator mPrintPriorityValidator;
    private Validator mMediumTypeValidator;
    private Validator mFilmDestinationValidator;
    private Validator mImageDisplayFormatValidator;
    private Validator mFilmOrientationValidator;
    private Validator mFilmSizeIDValidator;
    private Validator mMagnificationTypeValidator;
    private Validator mSmoothingTypeValidator;
    private Validator mBorderDensityValidator;
    private Validator mEmptyImageDensityValidator;
    private Validator mMaxDensityValidator;
    private Validator mMinDensityValidator;
    private Validator mTrimValidator;
    private Validator mConfigurationInformationValidator;
    private Validator mRequestedResolutionIDValidator;

    /**
     * Leaves all fields null, so readResolve afterwards yields a configuration whose default
     * protocol is set to null and which receives no validators.
     */
    public PrinterConfigurationTransferObject1() {
    }

    /**
     * The configuration must be non-null. A property without a validator leaves its field null,
     * and readResolve later skips it.
     */
    public PrinterConfigurationTransferObject1(PrinterConfiguration configuration) {
        this.mDefaultProtocol = configuration.getDefaultProtocol();
        this.mCollateValidator = configuration.getValidator(PrintProtocol.Collate);
        this.mTrueSizeValidator = configuration.getValidator(PrintProtocol.TrueSize);
        this.mNumberOfCopiesValidator = configuration.getValidator(DicomAttribute.NumberOfCopies);
        this.mPrintPriorityValidator = configuration.getValidator(DicomAttribute.PrintPriority);
        this.mMediumTypeValidator = configuration.getValidator(DicomAttribute.MediumType);
        this.mFilmDestinationValidator = configuration.getValidator(DicomAttribute.FilmDestination);
        this.mImageDisplayFormatValidator = configuration.getValidator(DicomAttribute.ImageDisplayFormat);
        this.mFilmOrientationValidator = configuration.getValidator(DicomAttribute.FilmOrientation);
        this.mFilmSizeIDValidator = configuration.getValidator(DicomAttribute.FilmSizeID);
        this.mMagnificationTypeValidator = configuration.getValidator(DicomAttribute.MagnificationType);
        this.mSmoothingTypeValidator = configuration.getValidator(DicomAttribute.SmoothingType);
        this.mBorderDensityValidator = configuration.getValidator(DicomAttribute.BorderDensity);
        this.mEmptyImageDensityValidator = configuration.getValidator(DicomAttribute.EmptyImageDensity);
        this.mMaxDensityValidator = configuration.getValidator(DicomAttribute.MaxDensity);
        this.mMinDensityValidator = configuration.getValidator(DicomAttribute.MinDensity);
        this.mTrimValidator = configuration.getValidator(DicomAttribute.Trim);
        this.mConfigurationInformationValidator = configuration.getValidator(DicomAttribute.ConfigurationInformation);
        this.mRequestedResolutionIDValidator = configuration.getValidator(DicomAttribute.RequestedResolutionID);
    }

    /**
     * Returns a newly built configuration instead of this object, the role a method of this name
     * plays in Java serialization.
     */
    public PrinterConfiguration readResolve() {
        PrinterConfiguration configuration = new PrinterConfiguration();

        // Unlike the validators, this is called without a null check, so a null default protocol
        // is passed straight to setDefaultProtocol.
        configuration.setDefaultProtocol(mDefaultProtocol);

        // For example, if mCollateValidator is null, Collate gets no setValidator call and keeps
        // whatever a new PrinterConfiguration has for it.
        setValidator(configuration, PrintProtocol.Collate, mCollateValidator);
        setValidator(configuration, PrintProtocol.TrueSize, mTrueSizeValidator);

        setValidator(configuration, DicomAttribute.NumberOfCopies, mNumberOfCopiesValidator);
        setValidator(configuration, DicomAttribute.PrintPriority, mPrintPriorityValidator);
        setValidator(configuration, DicomAttribute.MediumType, mMediumTypeValidator);
        setValidator(configuration, DicomAttribute.FilmDestination, mFilmDestinationValidator);
        setValidator(configuration, DicomAttribute.ImageDisplayFormat, mImageDisplayFormatValidator);
        setValidator(configuration, DicomAttribute.FilmOrientation, mFilmOrientationValidator);
        setValidator(configuration, DicomAttribute.FilmSizeID, mFilmSizeIDValidator);
        setValidator(configuration, DicomAttribute.MagnificationType, mMagnificationTypeValidator);
        setValidator(configuration, DicomAttribute.SmoothingType, mSmoothingTypeValidator);
        setValidator(configuration, DicomAttribute.BorderDensity, mBorderDensityValidator);
        setValidator(configuration, DicomAttribute.EmptyImageDensity, mEmptyImageDensityValidator);
        setValidator(configuration, DicomAttribute.MaxDensity, mMaxDensityValidator);
        setValidator(configuration, DicomAttribute.MinDensity, mMinDensityValidator);
        setValidator(configuration, DicomAttribute.Trim, mTrimValidator);
        setValidator(configuration, DicomAttribute.ConfigurationInformation, mConfigurationInformationValidator);
        setValidator(configuration, DicomAttribute.RequestedResolutionID, mRequestedResolutionIDValidator);

        return configuration;
    }

    /**
     * Skipping null stops a property that had no validator when captured from being given an
     * explicit null validator on the rebuilt configuration.
     */
    private void setValidator(PrinterConfiguration _configuration, ModelProperty _property, Validator _validator) {
        if (_validator != null) {
            _configuration.setValidator(_property, _validator);
        }
    }
}
