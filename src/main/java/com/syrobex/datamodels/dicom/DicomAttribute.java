/*
 * Defines a fixed catalog of DICOM data elements as static DicomAttribute constants, each holding
 * a Java value type, a group and element tag number, a VR code, a programmatic name, a display
 * name and a short label. Every constructor call registers the new instance in three static maps,
 * so lookups by name, lookups by group/element and getAllAttributes see only constants whose
 * initializers have already run. The maps are declared above the constants because Java runs
 * static initializers in textual order, and the constants would otherwise find them null. Help
 * text comes from DicomAttributeHelpText, and DDict lookups are used only to check VRs and to
 * expose dictionary indexes.
 */
package com.syrobex.datamodels.dicom;

import DataModels.ModelProperty;

import com.archimed.dicom.DDict;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances can only be made through the private constructors, so the set of attributes is exactly
 * the public static constants below. Identity comparison between attributes therefore works as
 * long as callers obtain them from the constants or the lookup methods.
 */
public class DicomAttribute extends ModelProperty
{
    /**
     * VR codes passed as the fourth constructor argument and returned by getVR. They are
     * compile-time constants, so unlike the maps they can be used while other static fields are
     * still being initialized.
     */
    public static final String AS  = "AS";
    public static final String PN  = "PN";
    public static final String AE  = "AE";
    public static final String DS  = "DS";
    public static final String US = "US";
    public static final String ST = "ST";
    public static final String LO = "LO";
    public static final String TM = "TM";
    public static final String DA = "DA";
    public static final String SH = "SH";
    public static final String SQ = "SQ";
    public static final String UI = "UI";
    public static final String IS = "IS";
    public static final String CS = "CS";

    /**
     * Group and element together form the DICOM tag. Both key the two group/element maps, and
     * toString prints both in hex.
     */
    private final int    mGroup;
	private final int    mElement;
    private final String mVr;                  // Value Representation
	/**
	 * Label for compact display. The six-argument constructor copies the display name here, and
	 * only the seven-argument constants get a different label.
	 */
	private final String mShortDescription;

	/**
	 * Must stay declared before the first DicomAttribute constant, because each constant's
	 * constructor writes into this map during static initialization. The map is raw, so the lookup
	 * methods cast what it returns.
	 */
	private static final Map mNamesToAttributes = new HashMap();       // attribute name (such as "PatientName") maps to the DicomAttribute object
	/**
	 * Keys are the Integer produced by getKey, (group << 16) | element. It is read only by
	 * getAttributeFromGroupElement.
	 */
	private static final Map mGroupElementstoAttributes = new HashMap();  // contains groupElementKeys that map to DicomAttribute objects
	/**
	 * Holds the same attributes as the map above, keyed instead by the Long from
	 * getGroupElementKey and read by getInstance. An Integer key never equals a Long key, so keys
	 * from the two helpers cannot be swapped between the maps.
	 */
	private static final Map mInstanceMap = new HashMap();

	/**
	 * Constructor arguments are, in order: Java value type, group, element, VR, name, display name
	 * and an optional short label. Each line runs once at class initialization and registers
	 * itself in all three maps.
	 */
	public static final DicomAttribute Modality						= new DicomAttribute(String.class, 0x0008, 0x0060 ,		                                   CS , "Modality",                    "Modality");
	public static final DicomAttribute SeriesNumber						= new DicomAttribute(Integer.class, 0x0020, 0x0011,		                                   IS , "SeriesNumber",                "Series Number");
	public static final DicomAttribute SeriesInstanceUID				= new DicomAttribute(String.class, 0x0020, 0x000E,	                                   UI , "SeriesInstanceUID",           "Series Instance UID");
	/**
	 * Attributes with a DA VR are declared with Date as their value type, while TM attributes such
	 * as SeriesTime use String.
	 */
	public static final DicomAttribute SeriesDate						= new DicomAttribute(Date.class, 0x0008, 0x0021,		                                   DA , "SeriesDate",                  "Series Date");
	public static final DicomAttribute NumberOfSeriesRelatedImages	    = new DicomAttribute(Integer.class, 0x0020, 0x1209,			               IS , "NumberOfSeriesRelatedImages", "Number Of Series Related Images");

	public static final DicomAttribute SeriesDescription				= new DicomAttribute(String.class, 0x0008, 0x103E,	                                   LO, "SeriesDescription",            "Series Description");
	/**
	 * Sequence attributes are given List here and Object in most of the print-related sequences
	 * below. The class only passes this type on to ModelProperty.
	 */
	public static final DicomAttribute RequestAttributesSequence	    = new DicomAttribute(List.class, 0x0040, 0x0275,		                   SQ, "RequestAttributesSequence",    "Request Attributes Sequence");
	public static final DicomAttribute RequestedProcedureID				= new DicomAttribute(String.class, 0x0040, 0x1001,	                               SH, "RequestedProcedureID",         "Requested Procedure ID");
	public static final DicomAttribute ScheduledProcedureStepID			= new DicomAttribute(String.class, 0x0040, 0x0009,		                   SH, "ScheduledProcedureStepID",     "Scheduled Procedure Step ID");
	public static final DicomAttribute PerformedProcedureStepStartDate	= new DicomAttribute(Date.class, 0x0040, 0x0244,	                   DA, "PerformedProcedureStepStartDate",     "Performed Procedure Step Start Date");
	public static final DicomAttribute PerformedProcedureStepStartTime  = new DicomAttribute(String.class, 0x0040, 0x0245,                   TM, "PerformedProcedureStepStartTime",     "Performed Procedure Step Start Time");

	public static final DicomAttribute StudyDate						 = new DicomAttribute(Date.class, 0x0008, 0x0020,		                                   DA, "StudyDate",                    "Study Date");
	public static final DicomAttribute ModalitiesInStudy				 = new DicomAttribute(String.class, 0x0008, 0x0061,	                               CS, "ModalitiesInStudy",            "Modalities In Study");
	public static final DicomAttribute NumberOfStudyRelatedSeries	 = new DicomAttribute(Integer.class, 0x0020, 0x1206,     	                   IS, "NumberOfStudyRelatedSeries",   "Number of Study Related Series");

	public static final DicomAttribute ProtocolName					 = new DicomAttribute(String.class, 0x0018, 0x1030,	                                   LO, "ProtocolName",                 "Protocol Name");
	public static final DicomAttribute BodyPartExamined			     = new DicomAttribute(String.class, 0x0018, 0x0015,			                           CS, "BodyPartExamined",             "Body Part Examined");
	public static final DicomAttribute ViewPosition					 = new DicomAttribute(String.class, 0x0018, 0x5101,	                                   CS, "ViewPosition",                 "View Position");
	public static final DicomAttribute Laterality					 = new DicomAttribute(String.class, 0x0020, 0x0060,		                                   CS, "Laterality",                   "Laterality");

	public static final DicomAttribute SeriesTime                    = new DicomAttribute(String.class, 0x0008, 0x0031,                                           TM, "SeriesTime",                   "Series Time");
	/**
	 * Uses the seven-argument form, so here getShortDescription returns "Copies" while the display
	 * name stays "Number of Copies". Where no short label is given, as on the line above, both
	 * come out equal.
	 */
	public static final DicomAttribute NumberOfCopies				 = new DicomAttribute(Integer.class, 0x2000, 0x0010,	                                   IS, "NumberOfCopies",                  "Number of Copies", "Copies");
	public static final DicomAttribute PrintPriority				 = new DicomAttribute(String.class, 0x2000, 0x0020,	                                           CS, "PrintPriority",                   "Print Priority", "Priority");
	public static final DicomAttribute MediumType					 = new DicomAttribute(String.class, 0x2000, 0x0030,	                                           CS, "MediumType",                      "Medium Type", "Film Type");
	public static final DicomAttribute FilmDestination				 = new DicomAttribute(String.class, 0x2000, 0x0040,			                           CS, "FilmDestination",                 "Film Destination", "Destination");
	public static final DicomAttribute FilmSessionLabel				 = new DicomAttribute(String.class, 0x2000, 0x0050,			                           LO, "FilmSessionLabel",                "Film Session Label");
	public static final DicomAttribute MemoryAllocation				 = new DicomAttribute(Integer.class, 0x2000, 0x0060,			                       IS, "MemoryAllocation",                "Memory Allocation");
	public static final DicomAttribute OwnerID                	     = new DicomAttribute(String.class, 0x2100, 0x0160,			                                   SH, "OwnerID",                         "Owner ID");
	public static final DicomAttribute ReferencedFilmBoxSequence	 = new DicomAttribute(Object.class, 0x2000, 0x0500,				           SQ, "ReferencedFilmBoxSequence",       "Referenced Film Box Sequence");
	public static final DicomAttribute ProposedStudySequence		 = new DicomAttribute(Object.class, 0x2130, 0x00A0,						       SQ, "ProposedStudySequence",           "Proposed Study Sequence");
	public static final DicomAttribute ImageDisplayFormat			 = new DicomAttribute(String.class, 0x2010, 0x0010,	                               ST, "ImageDisplayFormat", "Image Display Format", "Layout");
    public static final DicomAttribute AnnotationDisplayFormatID	 = new DicomAttribute(String.class, 0x2010, 0x0030,		                   CS, "AnnotationDisplayFormatID",       "Annotation Display Format ID");
	public static final DicomAttribute FilmOrientation				 = new DicomAttribute(String.class, 0x2010, 0x0040,			                           CS, "FilmOrientation", "Film Orientation", "Orientation");
	public static final DicomAttribute FilmSizeID				     = new DicomAttribute(String.class, 0x2010, 0x0050,					                       CS, "FilmSizeID", "Film Size", "Film Size");
	public static final DicomAttribute MagnificationType			 = new DicomAttribute(String.class, 0x2010, 0x0060,				                   CS, "MagnificationType", "Magnification Type", "Magnification");
	public static final DicomAttribute SmoothingType				 = new DicomAttribute(String.class, 0x2010, 0x0080,					                   CS, "SmoothingType", "Smoothing Type", "Smoothing");
	public static final DicomAttribute BorderDensity				 = new DicomAttribute(String.class, 0x2010, 0x0100,						               CS, "BorderDensity", "Border Density", "Border");
	public static final DicomAttribute EmptyImageDensity			 = new DicomAttribute(String.class, 0x2010, 0x0110,			                       CS, "EmptyImageDensity", "Empty Image Density", "Empty Image");
	public static final DicomAttribute MinDensity					 = new DicomAttribute(Integer.class, 0x2010, 0x0120,	                                       US, "MinDensity", "Minimum Density", "Minimum");
	public static final DicomAttribute MaxDensity					 = new DicomAttribute(Integer.class, 0x2010, 0x0130,	                                       US, "MaxDensity", "Maximum Density", "Maximum");
	public static final DicomAttribute Trim							 = new DicomAttribute(String.class, 0x2010, 0x0140,	                                           	   CS, "Trim", "Trim", "Trim Box");
	public static final DicomAttribute ConfigurationInformation	     = new DicomAttribute(String.class, 0x2010, 0x0150,	                       ST, "ConfigurationInformation", "Configuration Information", "Configuration");
	public static final DicomAttribute Illumination					 = new DicomAttribute(Integer.class, 0x2010, 0x015E,	                                   US, "Illumination",                    "Illumination");
	public static final DicomAttribute ReflectedAmbientLight		 = new DicomAttribute(Integer.class, 0x2010, 0x0160,	                           US, "ReflectedAmbientLight",           "Reflected Ambient Light");
	public static final DicomAttribute RequestedResolutionID		 = new DicomAttribute(String.class, 0x2020, 0x0050,		                       CS, "RequestedResolutionID", "Requested Resolution ID", "Resolution");
	public static final DicomAttribute ReferencedFilmSessionSequence = new DicomAttribute(Object.class, 0x2010, 0x0500,	                   SQ, "ReferencedFilmSessionSequence", "Referenced Film Session Sequence");
	public static final DicomAttribute ReferencedImageBoxSequence	 = new DicomAttribute(Object.class, 0x2010, 0x0510,			               SQ, "ReferencedImageBoxSequence", "Referenced Image Box Sequence");
	public static final DicomAttribute ReferencedBasicAnnotationBox  = new DicomAttribute(Object.class, 0x2010, 0x0520,		                   SQ, "ReferencedBasicAnnotationBox", "Referenced Basic Annotation Box");
	public static final DicomAttribute ReferencedPresentationLUT	 = new DicomAttribute(Object.class, 0x2050, 0x0500,			               SQ, "ReferencedPresentationLUT", "Referenced Presentation LUT");

	public static final DicomAttribute ImagePosition			 	 = new DicomAttribute(Integer.class, 0x2020, 0x0010,	                                   US, "ImagePosition", "Image Position");
	public static final DicomAttribute Polarity			     		 = new DicomAttribute(String.class, 0x2020, 0x0020,	                                       CS, "Polarity", "Polarity");
	public static final DicomAttribute RequestedImageSize	 		 = new DicomAttribute(String.class, 0x2020, 0x0030,	                               DS, "RequestedImageSize", "Requested Image Size");
	public static final DicomAttribute RequestedDecimateCropBehavior = new DicomAttribute(String.class, 0x2020, 0x0040,		                   CS, "RequestedDecimateCropBehavior", "Requested Decimate/Crop Behavior");
	public static final DicomAttribute BasicGrayscaleImageSequence	 = new DicomAttribute(Object.class, 0x2020, 0x0110,			               SQ, "BasicGrayscaleImageSequence", "Basic Grayscale Image Sequence");
	public static final DicomAttribute BasicColorImageSequence	 	 = new DicomAttribute(Object.class, 0x2020, 0x0111,						       SQ, "BasicColorImageSequence", "Basic Color Image Sequence");
	public static final DicomAttribute ReferencedImageOverlayBox	 = new DicomAttribute(Object.class, 0x2020, 0x0130,						   SQ, "ReferencedImageOverlayBox", "Referenced Image Overlay Box");
	public static final DicomAttribute OriginalImageSequence		 = new DicomAttribute(Object.class, 0x2130, 0x00C0,							   SQ, "OriginalImageSequence", "Original Image Sequence");

	public static final DicomAttribute AnnotationPosition			 = new DicomAttribute(Integer.class, 0x2030, 0x0010,	                               US, "AnnotationPosition", "Annotation Position");
	public static final DicomAttribute TextString					 = new DicomAttribute(String.class, 0x2030, 0x0020,	                                       LO, "TextString", "Text String");

	public static final DicomAttribute ExecutionStatus				 = new DicomAttribute(String.class, 0x2100, 0x0020,	                                   CS, "ExecutionStatus", "Execution Status");
	public static final DicomAttribute ExecutionStatusInfo			 = new DicomAttribute(String.class, 0x2100, 0x0030,	                               CS, "ExecutionStatusInfo", "Execution Status Info");
	public static final DicomAttribute CreationDate					 = new DicomAttribute(Date.class, 0x2100, 0x0040,	                                   DA, "CreationDate", "Creation Date");
	public static final DicomAttribute CreationTime					 = new DicomAttribute(String.class, 0x2100, 0x0050,	                                   TM, "CreationTime", "Creation Time");
	public static final DicomAttribute PrinterName					 = new DicomAttribute(String.class, 0x2110, 0x0030,	                                   LO, "PrinterName", "Printer Name");
	public static final DicomAttribute Originator			     	 = new DicomAttribute(String.class, 0x2100, 0x0070,	                                       AE, "Originator", "Originator");

	public static final DicomAttribute PrinterStatus				 = new DicomAttribute(String.class, 0x2110, 0x0010,	                                   CS, "PrinterStatus", "Printer Status");
	public static final DicomAttribute PrinterStatusInfo			 = new DicomAttribute(String.class, 0x2110, 0x0020,		                           CS, "PrinterStatusInfo", "Printer Status Info");
	public static final DicomAttribute Manufacturer					 = new DicomAttribute(String.class, 0x0008, 0x0070,	                                   LO, "Manufacturer", "Manufacturer");
	public static final DicomAttribute ManufacturerModelName		 = new DicomAttribute(String.class, 0x0008, 0x1090,     				           LO, "ManufacturerModelName", "Manufacturer Model Name");
	public static final DicomAttribute DeviceSerialNumber			 = new DicomAttribute(String.class, 0x0018, 0x1000,	                               LO, "DeviceSerialNumber", "Device Serial Number");
	public static final DicomAttribute SoftwareVersions				 = new DicomAttribute(String.class, 0x0018, 0x1020,	                                   LO, "SoftwareVersions", "Software Versions");
	public static final DicomAttribute DateOfLastCalibration		 = new DicomAttribute(Date.class, 0x0018, 0x1200,		                       DA, "DateOfLastCalibration", "Date Of Last Calibration");
	public static final DicomAttribute TimeOfLastCalibration		 = new DicomAttribute(String.class, 0x0018, 0x1201,		                       TM, "TimeOfLastCalibration", "Time Of Last Calibration");

	public static final DicomAttribute ColorImagePrintingFlag        = new DicomAttribute(String.class, 0x2000, 0x0062,                               CS , "ColorImagePrintingFlag", "Color Image Printing Flag");
	public static final DicomAttribute CollationFlag                 = new DicomAttribute(String.class, 0x2000, 0x0063,                                        CS , "CollationFlag", "Collation Flag");
	public static final DicomAttribute AnnotationFlag				 = new DicomAttribute(String.class, 0x2000, 0x0065,		                               CS , "AnnotationFlag", "Annotation Flag");
	public static final DicomAttribute ImageOverlayFlag              = new DicomAttribute(String.class, 0x2000, 0x0067,                                     CS , "ImageOverlayFlag", "Image Overlay Flag");
	public static final DicomAttribute PresentationLUTFlag			 = new DicomAttribute(String.class, 0x2000, 0x0069,			                       CS , "PresentationLUTFlag", "Presentation LUT Flag");
	public static final DicomAttribute ImageBoxPresentationLUTFlag   = new DicomAttribute(String.class, 0x2000, 0x006A,                         CS , "ImageBoxPresentationLUTFlag", "Image Box Presentation LUT Flag");
	public static final DicomAttribute ReferencedStoredPrintSequence = new DicomAttribute(Object.class, 0x2000, 0x0510,                     SQ , "ReferencedStoredPrintSequence", "Referenced Stored Print Sequence");
	public static final DicomAttribute PrinterConfiguration			 = new DicomAttribute(Object.class, 0x2000, 0x001E,		                       SQ , "PrinterConfiguration", "Printer Configuration");

	public static final DicomAttribute StudyInstanceUID              = new DicomAttribute(String.class, 0x0020, 0x000D,                                     UI, "StudyInstanceUID",     "Study Instance UID");
	public static final DicomAttribute PatientName					 = new DicomAttribute(String.class, 0x0010, 0x0010,	                                   PN, "PatientName",          "Patient Name");
	public static final DicomAttribute PatientID                     = new DicomAttribute(String.class, 0x0010, 0x0020,                                            LO, "PatientID",            "Patient ID");
	public static final DicomAttribute PatientBirthDate				 = new DicomAttribute(Date.class, 0x0010, 0x0030,		                               DA, "PatientBirthDate",     "Patient Birth Date");
	public static final DicomAttribute PatientBirthTime			     = new DicomAttribute(String.class, 0x0010, 0x0032,			                           TM, "PatientBirthTime",     "Patient Birth Time");
	public static final DicomAttribute PatientSex			         = new DicomAttribute(String.class, 0x0010, 0x0040,			                                   CS, "PatientSex",           "Patient Sex");
	public static final DicomAttribute PatientAge			         = new DicomAttribute(String.class, 0x0010, 0x1010,                                          AS, "PatientAge",           "Patient Age");

	public static final DicomAttribute StudyTime			         = new DicomAttribute(String.class, 0x0008, 0x0030,                                        TM, "StudyTime",              "Study Time");
	public static final DicomAttribute AccessionNumber			     = new DicomAttribute(String.class, 0x0008, 0x0050,                                  SH, "AccessionNumber",        "Accession Number");
	public static final DicomAttribute StudyID			             = new DicomAttribute(String.class, 0x0020, 0x0010,                                          SH, "StudyID",                "Study ID");
	public static final DicomAttribute ReferringPhysiciansName	     = new DicomAttribute(String.class, 0x0008, 0x0090,                          PN, "ReferringPhysiciansName", "Referring Physicians Name");
	public static final DicomAttribute StudyDescription		         = new DicomAttribute(String.class, 0x0008, 0x1030,                                 LO, "StudyDescription",       "Study Description");
    public static final DicomAttribute SOPInstanceUID                = new DicomAttribute(String.class, 0x0008, 0x0018,                                   UI, "SOPInstanceUID",          "SOP Instance UID");
    public static final DicomAttribute Rows                          = new DicomAttribute(Integer.class, 0x0028, 0x0010,                                           US, "Rows",          "Rows");
    public static final DicomAttribute Columns                       = new DicomAttribute(Integer.class, 0x0028, 0x0011,                                        US, "Columns",          "Columns");
    public static final DicomAttribute InstanceNumber                = new DicomAttribute(Integer.class, 0x0020, 0x0013,                                 IS, "InstanceNumber", "Instance Number");
    /**
     * The VR here is a string literal with no matching constant above. A caller comparing getVR
     * against the declared VR constants will therefore match none of them for this attribute and
     * the next.
     */
    public static final DicomAttribute SmallestImagePixelValue       = new DicomAttribute(Integer.class, 0x0028, 0x0106,                        "US_SS", "SmallestImagePixelValue", "Smallest Image Pixel Value");
    public static final DicomAttribute LargestImagePixelValue        = new DicomAttribute(Integer.class, 0x0028, 0x0107,                         "US_SS", "LargestImagePixelValue", "Largest Image Pixel Value");
    public static final DicomAttribute NumberOfFrames                = new DicomAttribute(Integer.class, 0x0028, 0x0008,                                 IS, "NumberOfFrames", "Number Of Frames");
    public static final DicomAttribute PhotometricInterpretation     = new DicomAttribute(String.class, 0x0028, 0x0004,                      CS, "PhotometricInterpretation",          "PhotometricInterpretation");
    public static final DicomAttribute PixelRepresentation           = new DicomAttribute(Integer.class, 0x0028, 0x0103,                            US, "PixelRepresentation",          "PixelRepresentation");
    public static final DicomAttribute PlanarConfiguration           = new DicomAttribute(Integer.class, 0x0028, 0x0006,                            US, "PlanarConfiguration",         "PlanarConfiguration");
    public static final DicomAttribute BitsStored                    = new DicomAttribute(Integer.class, 0x0028, 0x0101,                                     US, "BitsStored",          "BitsStored");
    public static final DicomAttribute BitsAllocated                 = new DicomAttribute(Integer.class, 0x0028, 0x0100,                                  US, "BitsAllocated",          "BitsAllocated");
    public static final DicomAttribute HighBit                       = new DicomAttribute(Integer.class, 0x0028, 0x0102,                                        US, "HighBit",          "HighBit");
    public static final DicomAttribute EchoNumber                    = new DicomAttribute(Integer.class, 0x0018, 0x0086,                                     IS, "EchoNumber",          "Echo Number");
    /**
     * List is used for attributes that can hold several values, such as a pair of ratio numbers or
     * several window centers. RescaleSlope and RescaleIntercept below use Float instead.
     */
    public static final DicomAttribute PixelAspectRatio              = new DicomAttribute(List.class, 0x0028, 0x0034,                               IS, "PixelAspectRatio",          "Pixel Aspect Ratio");
    public static final DicomAttribute WindowCenter                  = new DicomAttribute(List.class, 0x0028, 0x1050,                                   DS, "WindowCenter",          "Window Center");
    public static final DicomAttribute WindowWidth                   = new DicomAttribute(List.class, 0x0028, 0x1051,                                    DS, "WindowWidth",          "Window Width");
    public static final DicomAttribute RescaleSlope                  = new DicomAttribute(Float.class, 0x0028, 0x1053,                                   DS, "RescaleSlope", "Rescale Slope");
    public static final DicomAttribute RescaleIntercept              = new DicomAttribute(Float.class, 0x0028, 0x1052,                               DS, "RescaleIntercept", "Rescale Intercept");
    public static final DicomAttribute ImagePositionPatient          = new DicomAttribute(List.class, 0x0020, 0x0032,                           DS, "ImagePositionPatient",          "Image Position Patient");
    public static final DicomAttribute ImageOrientationPatient       = new DicomAttribute(List.class, 0x0020, 0x0037,                        DS, "ImageOrientationPatient",          "Image Orientation Patient");
    public static final DicomAttribute PixelSpacing                  = new DicomAttribute(List.class, 0x0028, 0x0030,                                   DS, "PixelSpacing",          "Pixel Spacing");	
    public static final DicomAttribute ImagerPixelSpacing            = new DicomAttribute(List.class, 0x0018, 0x1164,                                              DS, "ImagerPixelSpacing",          "Imager Pixel Spacing");	
    public static final DicomAttribute PatientOrientation            = new DicomAttribute(List.class, 0x0020, 0x0020,                             CS, "PatientOrientation",          "Patient Orientation");	
    public static final DicomAttribute FrameOfReferenceUID           = new DicomAttribute(String.class, 0x0020, 0x0052,                            UI, "FrameOfReferenceUID",          "Frame of Reference UID");	

    
	/**
	 * Used by every constant that lacks a short label. The display name is passed twice, so the
	 * short description falls back to it.
	 */
	private DicomAttribute(Class type, int group, int element, String vr, String name, String displayName)
    {
        this(type, group, element, vr, name, displayName, displayName);
    }

    /**
     * Every other constructor funnels here, so this is the single place where an attribute enters
     * the static maps. Adding a new constant above needs no other registration step.
     */
    private DicomAttribute(Class type, int group, int element, String vr, String name, String displayName, String shortDescription)
    {
        // Type, name and display name are kept by ModelProperty. getName in toString reads the
        // name back from there.
        super(type, name, displayName);
        mGroup = group;
        mElement = element;
        mVr = vr;
        mShortDescription = shortDescription;
        // The instance goes into mInstanceMap before the assertion below, while the name and
        // Integer-key maps are filled only after it. This split does not matter in practice,
        // because a failing assertion aborts class initialization altogether.
        mInstanceMap.put(getGroupElementKey(mGroup, mElement), this);

        // Runs only when assertions are enabled with -ea. It checks the supplied VR against the
        // one lookUpVR reads from DDict for this group/element. A failure throws AssertionError
        // inside static initialization, so loading the class fails with
        // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
        assert (mVr == lookUpVR()) : "The VR should match JDT's";

        // A later constant with the same name would replace the earlier one here. Since
        // getAllAttributes reads this map, the replaced attribute would drop out of that list
        // while still being reachable by group/element.
        mNamesToAttributes.put(name, this);
        // A later constant with the same group and element would likewise replace this entry. The
        // same would happen in mInstanceMap, so both tag lookups keep agreeing.
        mGroupElementstoAttributes.put(getKey(group, element), this);
    }
    
    /**
     * Names are matched exactly and case-sensitively against the name argument, for example
     * "PatientName". An unknown name, or null, gives null.
     */
    public static DicomAttribute getAttributeFromName(String attributeName)
    {
        return (DicomAttribute) mNamesToAttributes.get(attributeName);  
    }
    
    /**
     * Only attributes declared in this class can be found. There is no fallback to DDict, so a
     * valid DICOM tag that is not in the catalog yields null.
     */
    public static DicomAttribute getAttributeFromGroupElement(int group, int element)
    {
        return (DicomAttribute) mGroupElementstoAttributes.get(getKey(group, element));
    }
    
    /**
     * Packs a tag into one int for the lookup map. The element must fit in 16 bits, or its high
     * bits would mix with the group's.
     */
    private static Integer getKey(int group, int element)
    {
        // Example: PatientName (0x0010, 0x0010) gives 0x00100010, which is 1048592. A group of
        // 0x8000 or above sets the sign bit, but keys stay distinct because only the bit pattern
        // matters.
        int key = group << 16 | element;
        // A fresh Integer is fine as a key, because HashMap compares keys with equals and
        // hashCode, which go by value.
        return new Integer(key);
    }
    
    /**
     * Returns a copy, so callers may change the list without touching the catalog. The order comes
     * from HashMap iteration and is not the declaration order.
     */
    public static List getAllAttributes()
    {
        // It is built from the name map, so it lists one attribute per distinct name.
        return new ArrayList(mNamesToAttributes.values());      
    }

    public int getGroup()
    {
        return mGroup;
    }

    public int getElement()
    {
        return mElement;
    }

    public String getVR()
    {
        return mVr;
    }

    /**
     * For constants built with the six-argument constructor, this equals the display name.
     */
    public String getShortDescription()
    {
        return mShortDescription;
    }

    /**
     * The text comes entirely from DicomAttributeHelpText, which receives this attribute. This
     * class holds no help text of its own.
     */
    public String getHelpString()
    {
        return DicomAttributeHelpText.getHelpString(this);
    }
    
    /**
     * Builds a debug label of the form "(group,element) VR  name".
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        // The hex digits are lowercase and have no leading zeros. SeriesInstanceUID (0x0020,
        // 0x000E), for example, prints as "(20,e) UI  SeriesInstanceUID".
        buf.append(Integer.toHexString(mGroup));
        buf.append(",");
        buf.append(Integer.toHexString(mElement));
        buf.append(") ");
        buf.append(mVr);
        buf.append("  ");
        // The name comes from ModelProperty. It is the programmatic name, such as
        // "SeriesInstanceUID", not the display name.
        buf.append(this.getName());
        return buf.toString();
    }
    
    
    /**
     * Used only by the constructor's assertion, so with assertions disabled DDict is never asked
     * for the VR.
     */
    private String lookUpVR()
    {
        // The VR code is found in two steps. getJdtDname first resolves group/element to DDict's
        // dictionary index, then getTypeCodeName turns that index into the type-code string
        // compared with mVr.
        return DDict.getTypeCodeName(getJdtDname());
    }

    /**
     * Get jdt's dname value - useful for comparing the attribute types with jdt
     */
    public int getJdtDname()
    {
        // The DDict index comes from the stored group and element on each call; it is never
        // cached.
        return DDict.lookupDDict(mGroup, mElement);
    }

    /**
     * Returns the same object as getAttributeFromGroupElement for any pair, because the
     * constructor fills both maps with the same instance. This one uses the Long-keyed map.
     */
    public static DicomAttribute getInstance(int group, int element)
    {
        // The key must be built with getGroupElementKey. A key from getKey is an Integer and would
        // never match.
        Long key = getGroupElementKey(group, element);
        return (DicomAttribute)mInstanceMap.get(key);
    }

    /**
     * Gives the group its own 32 high bits, so any int element fits below without overlap.
     */
    private static Long getGroupElementKey(int group, int element)
    {
        // The cast to long must come before the shift. Shifting an int by 32 shifts by 0 in Java,
        // because only the low five bits of the shift count are used, so group and element would
        // then collide.
        long longKey = ((long)group) << 32;
        // Adding gives the same result as OR for elements from 0 to 0xFFFF. Example: PatientName
        // (0x0010, 0x0010) gives 0x1000000010.
        longKey += element;
        
        // HashMap compares Long keys by value, so a freshly created Long finds the entry stored in
        // the constructor.
        return new Long(longKey);
    }
}
