package com.syrobex.lib.dicomtools;

import StringUtilities.StringStrip;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DDictEntry;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Static class providing access to manage proprietary Syrobex
 * private group elements.
 * 
 * Tags are of the form :-
 * 
 *		(group, element & 0xff + block * 0x100)
 *
 * Where block is the number of the block in which the private 
 * tag is stored.
 *
 * Lookup tags based on the group and element with the block
 * determined dynamically.
 */
public class PrivateElement {	

	/** 0x3f01 : Private tags for Syrobex multi-instance info.			*/
	public static final int MULTI_INST_GROUP = 0x3f01;
	/** 0x3f03 : Private tags for Syrobex attributes history.				*/
	public static final int ATTRIBUTE_HISTORY_GROUP = 0x3f03;
	/** 0x3f05 : Private tags for MelvaVo information.                 */
	public static final int MELVAVO_GROUP = 0x3f05;
	/** 0x0029 : Private tags for Syrobex image presentation shadow.		*/
	public static final int IMAGE_PRESENTATION_SHADOW_GROUP = 0x0029;
	/** 0x0071 : Private tags for MelvaVo markup tools.				*/
	public static final int MELVAVO_MARKUP_GROUP = 0x0071;
	/** 0x6001 : Private tags for Syrobex overlay bit position.			*/
	public static final int OVERLAY_SHADOW_GROUP = 0x6001;

							
	/* Syrobex Medical Systems Private tag block name */
	public static final String IMS_BLOCK_NAME = "SYROBEX MEDICAL SYSTEMS";

	// Syrobex Attributes History
	public static final DDictEntry IMS_ATTRIBUTE_HISTORY =
		new DDictEntry(ATTRIBUTE_HISTORY_GROUP, 0x01, 10, "Attribute History", null);
	public static final DDictEntry IMS_ATTRIBUTE_HISTORY_TIMESTAMP =
		new DDictEntry(ATTRIBUTE_HISTORY_GROUP, 0x02, 28, "Change Timestamp", null);
	public static final DDictEntry IMS_ATTRIBUTE_HISTORY_CHANGE_INITIATOR =
		new DDictEntry(ATTRIBUTE_HISTORY_GROUP, 0x03, 6, "Change initiator", null);
	public static final DDictEntry IMS_ATTRIBUTE_HISTORY_CHANGE_EXPLANATION =
		new DDictEntry(ATTRIBUTE_HISTORY_GROUP, 0x04, 13, "Change explanation", null);
	
	// Syrobex MultiInstance private tags
	public static final DDictEntry IMS_INSTITUTION =
		new DDictEntry(MULTI_INST_GROUP, 0x01, 6, "Institution", null);
	public static final DDictEntry IMS_AE_TITLE_DESTINATION =
		new DDictEntry(MULTI_INST_GROUP, 0x02, 7, "AE Title Destination", null);
	public static final DDictEntry IMS_SOURCE_AE_TITLE =
		new DDictEntry(MULTI_INST_GROUP, 0x03, 6, "Source AE Title", null);
	public static final DDictEntry IMS_DEFERRED_VALIDATION =
		new DDictEntry(MULTI_INST_GROUP, 0x04, 7, "Deferred Validation", null);
	public static final DDictEntry IMS_SERIES_OWNER =
		new DDictEntry(MULTI_INST_GROUP, 0x05, 6, "Series Owner", null);
	public static final DDictEntry IMS_GROUP_NUMBER =
		new DDictEntry(MULTI_INST_GROUP, 0x06, 6, "Group Number", null);
	public static final DDictEntry IMS_STRIPPED_PIXEL_DATA = 
		new DDictEntry(MULTI_INST_GROUP, 0x07, 7, "Stripped Pixel Data", null);
	public static final DDictEntry IMS_DELAYED_MOVE_REQUEST = 
		new DDictEntry(MULTI_INST_GROUP, 0x08, 7, "Delayed Move Request", null);
	public static final DDictEntry IMS_ASSOCIATION_DATE = 
		new DDictEntry(MULTI_INST_GROUP, 0x0A, 11, "Association Date", null); 
	public static final DDictEntry IMS_ASSOCIATION_TIME = 
		new DDictEntry(MULTI_INST_GROUP, 0x0B, 12, "Association Time", null); 
												
	// Syrobex Image Presentation tags			
	public static final DDictEntry IMS_IMAGE_COMPRESSION_FRACTION =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x01, 20, "Image Compression Fraction", null);
	public static final DDictEntry IMS_IMAGE_QUALITY =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x02, 20, "Image Quality", null);
	public static final DDictEntry IMS_IMAGE_BYTES_TRANSFERRED =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x03, 20, "Image Bytes Transferred", null);
	public static final DDictEntry IMS_J2C_PARAMETER_TYPE =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x10, 7, "J2C Parameter Type", null);
	public static final DDictEntry IMS_J2C_PIXEL_REPRESENTATION =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x11, 9, "J2C Pixel Representation", null);
	public static final DDictEntry IMS_J2C_BITS_ALLOCATED =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x12, 3, "J2C Bits Allocated", null);
	public static final DDictEntry IMS_J2C_PIXEL_SHIFT_VALUE =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x13, 3, "J2C Pixel Shift Value", null);
	public static final DDictEntry IMS_J2C_PLANAR_CONFIGURATION =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x14, 3, "J2C Planar Configuration", null);
	public static final DDictEntry IMS_J2C_RESCALE_INTERCEPT =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x15, 16, "J2C Rescale Intercept", null);
	public static final DDictEntry IMS_PIXEL_DATA_MD5SUM =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x20, 6, "Pixel Data MD5 Sum Values", null);
	public static final DDictEntry IMS_HISTOGRAM_PERCENTILES =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x21, 3, "Pixel Data Histogram Percentiles", null);
	public static final DDictEntry IMS_HISTOGRAM_PERCENTILE_VALUES =
		new DDictEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x22, 20, "Pixel Data Histogram Percentile Values", null);

	// Syrobex overlay shadow tag
	public static final DDictEntry IMS_OVERLAY_BITPOSITION =
		new DDictEntry(OVERLAY_SHADOW_GROUP, 0x01, 3, "Overlay bit position", null);
	// Syrobex MelvaVo tags
	public static final DDictEntry IMS_IV_SOURCE_NAME =
		new DDictEntry(MELVAVO_GROUP, 0x01, 6, "MelvaVo Source Name", null);
	// Syrobex MelvaVo markup tags
	public static final DDictEntry IMS_IV_MARKUP_TYPE =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x01, 6, "MelvaVo Markup Type", null);
	public static final DDictEntry IMS_IV_MARKUP_TEXT =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x02, 13, "MelvaVo Markup Text", null);
	public static final DDictEntry IMS_IV_MARKUP_TEXT_OFFSET =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x03, 20, "MelvaVo Markup Text Offset", null);
	public static final DDictEntry IMS_IV_MARKUP_POSITION =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x04, 20, "MelvaVo Markup Position", null);
	public static final DDictEntry IMS_IV_MARKUP_HALF_VECTOR = 
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x05, 20, "MelvaVo Markup Half-Vector", null);
	public static final DDictEntry IMS_IV_MARKUP_VECTOR1 =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x06, 20, "MelvaVo Markup Vector 1", null);
	public static final DDictEntry IMS_IV_MARKUP_VECTOR2 =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x07, 20, "MelvaVo Markup Vector 2", null);
	public static final DDictEntry IMS_IV_MARKUP_ORTHOGONAL_POSITION =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x08, 20, "MelvaVo Markup Orthogonal Position", null);
	public static final DDictEntry IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR = 
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x09, 20, "MelvaVo Markup Orthogonal Half-Vector", null);
	public static final DDictEntry IMS_IV_MARKUP_MINIMUM_LENGTH =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0A, 20, "MelvaVo Markup Minimum Length", null);
	public static final DDictEntry IMS_IV_MARKUP_NUMBER_OF_POLYGONS =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0B, 19, "MelvaVo Markup Number of Polygons", null);
	public static final DDictEntry IMS_IV_MARKUP_POLYGON_LENGTH =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0C, 19, "MelvaVo Markup Length of Polygons", null);
	public static final DDictEntry IMS_IV_MARKUP_POINTS =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0D, 20, "MelvaVo Markup Points", null);
	public static final DDictEntry IMS_IV_MARKUP_SLICE_SEPARATION =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0E, 20, "MelvaVo Markup Slice Separation", null);
	public static final DDictEntry IMS_IV_MARKUP_VOLUME_OF_INTEREST =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x0F, 3, "MelvaVo Markup VOI Index", null);
	public static final DDictEntry IMS_IV_MARKUP_DATASET_TOOL_ID =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x20, 6, "MelvaVo Markup Dataset Tool ID", null);
	public static final DDictEntry IMS_IV_MARKUP_DISTANCE_CALIBRATION =
		new DDictEntry(MELVAVO_MARKUP_GROUP, 0x21, 20, "MelvaVo Markup Distance Calibration", null);

	/**
	 * This is a map from group (Integer) to a map from low element byte (Integer) to DDictEntry.
	 * It is filled once by the static block below.
	 */
	public static final Map DICTIONARY = new TreeMap();

//*****************************************************************************************
//************************************* CONSTANTS *****************************************
//*****************************************************************************************

	private static final int PRIVATE_BLOCK_MIN = 0x10;
	private static final int PRIVATE_BLOCK_MAX = 0xff;
	private static final int PRIVATE_ELEMENT_MIN = 0x00;
	private static final int PRIVATE_ELEMENT_MAX = 0xff;
	
	private static final int SIZE_OF_DICOM_DOUBLE = 8;
	private static final int SIZE_OF_DICOM_LONG = 4;
	private static final int SIZE_OF_DICOM_SHORT = 2;


	static {
		// Group maps must be created before the addEntryToDictionary calls below.
		// OVERLAY_SHADOW_GROUP has no map, so its entry cannot be added.
		DICTIONARY.put(new Integer(MULTI_INST_GROUP),						new TreeMap());
		DICTIONARY.put(new Integer(IMAGE_PRESENTATION_SHADOW_GROUP),		new TreeMap());
		DICTIONARY.put(new Integer(ATTRIBUTE_HISTORY_GROUP),				new TreeMap());
		DICTIONARY.put(new Integer(MELVAVO_GROUP),						new TreeMap());
		DICTIONARY.put(new Integer(MELVAVO_MARKUP_GROUP),				new TreeMap());
	
		addEntryToDictionary(IMS_INSTITUTION);
		addEntryToDictionary(IMS_AE_TITLE_DESTINATION);
		addEntryToDictionary(IMS_SOURCE_AE_TITLE);
		addEntryToDictionary(IMS_DEFERRED_VALIDATION);
		addEntryToDictionary(IMS_SERIES_OWNER);
		addEntryToDictionary(IMS_GROUP_NUMBER);
		addEntryToDictionary(IMS_STRIPPED_PIXEL_DATA);
		// IMS_DELAYED_MOVE_REQUEST is not added here, so findDictionaryEntry returns null for it.
		// The same holds for the markup entries 0x0A to 0x0F and the overlay entry.
		addEntryToDictionary(IMS_ASSOCIATION_DATE);
		addEntryToDictionary(IMS_ASSOCIATION_TIME);

		addEntryToDictionary(IMS_IMAGE_COMPRESSION_FRACTION);
		addEntryToDictionary(IMS_IMAGE_QUALITY);
		addEntryToDictionary(IMS_IMAGE_BYTES_TRANSFERRED);
		addEntryToDictionary(IMS_J2C_PARAMETER_TYPE);
		addEntryToDictionary(IMS_J2C_PIXEL_REPRESENTATION);
		addEntryToDictionary(IMS_J2C_BITS_ALLOCATED);
		addEntryToDictionary(IMS_J2C_PIXEL_SHIFT_VALUE);
		addEntryToDictionary(IMS_J2C_PLANAR_CONFIGURATION);
		addEntryToDictionary(IMS_J2C_RESCALE_INTERCEPT);
		addEntryToDictionary(IMS_PIXEL_DATA_MD5SUM);
		addEntryToDictionary(IMS_HISTOGRAM_PERCENTILES);
		addEntryToDictionary(IMS_HISTOGRAM_PERCENTILE_VALUES);

		addEntryToDictionary(IMS_ATTRIBUTE_HISTORY);
		addEntryToDictionary(IMS_ATTRIBUTE_HISTORY_TIMESTAMP);
		addEntryToDictionary(IMS_ATTRIBUTE_HISTORY_CHANGE_INITIATOR);
		addEntryToDictionary(IMS_ATTRIBUTE_HISTORY_CHANGE_EXPLANATION);

		addEntryToDictionary(IMS_IV_SOURCE_NAME);
		addEntryToDictionary(IMS_IV_MARKUP_TYPE);
		addEntryToDictionary(IMS_IV_MARKUP_TEXT);
		addEntryToDictionary(IMS_IV_MARKUP_TEXT_OFFSET);
		addEntryToDictionary(IMS_IV_MARKUP_POSITION);
		addEntryToDictionary(IMS_IV_MARKUP_HALF_VECTOR); 
		addEntryToDictionary(IMS_IV_MARKUP_VECTOR1);
		addEntryToDictionary(IMS_IV_MARKUP_VECTOR2);
		addEntryToDictionary(IMS_IV_MARKUP_ORTHOGONAL_POSITION);
		addEntryToDictionary(IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR);
		addEntryToDictionary(IMS_IV_MARKUP_DATASET_TOOL_ID);
		addEntryToDictionary(IMS_IV_MARKUP_DISTANCE_CALIBRATION);
	}
	
	private static void addEntryToDictionary(DDictEntry entry) {
		// The group map must already be present from the static block. An entry whose group is not
		// registered causes a NullPointerException here.
		Map group = (Map)DICTIONARY.get(new Integer(entry.getGroup()));
		group.put(new Integer(entry.getElement()), entry);
	}

	/**
	 * The transfer syntax selects the byte order used for values stored as byte arrays. The
	 * subitem count sets how many zeroed values are created when a new element is made.
	 */
	private int mTransferSyntax;
	private int mNumberOfSubitems;
	
	/**
	 * Instances are needed only for the numeric accessors, which depend on byte order and subitem
	 * count. The string and boolean helpers are static.
	 */
	public PrivateElement(int transferSyntax, int count) {
		mTransferSyntax = transferSyntax;
		mNumberOfSubitems = count;
	}

//*****************************************************************************************
//********************************** IMS SPECIFIC TAGS ************************************
//*****************************************************************************************

	public static String getImsGroupNumber(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_GROUP_NUMBER);
	}
	public static void setImsGroupNumber(DicomObject dob, String groupId, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, IMS_GROUP_NUMBER, groupId, overwrite);
	}
	public static void deleteImsGroupNumber(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_GROUP_NUMBER);
	}

	public static String getImsInstitution(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_INSTITUTION);
	}
	public static void setImsInstitution(DicomObject dob, String institution, boolean overwrite)
		throws DicomException {
		
		setPrivateString(dob, IMS_INSTITUTION, institution, overwrite);
	}
	public static void deleteImsInstitution(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_INSTITUTION);
	}

	public static String getImsDestination(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_AE_TITLE_DESTINATION);
	}
	public static void setImsDestination(DicomObject dob, String destination, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, IMS_AE_TITLE_DESTINATION, destination, overwrite);
	}
	public static void deleteImsDestination(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_AE_TITLE_DESTINATION);
	}

	public static String getImsSourceAeTitle(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_SOURCE_AE_TITLE);
	}
	public static void setImsSourceAeTitle(DicomObject dob, String sourceAETitle, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, IMS_SOURCE_AE_TITLE, sourceAETitle, overwrite);
	}
	public static void deleteImsSourceAeTitle(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_SOURCE_AE_TITLE);
	}

	public static String getImsIvSourceName(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_IV_SOURCE_NAME);
	}
	public static void setImsIvSourceName(DicomObject dob, String ivSourceName, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, IMS_IV_SOURCE_NAME, ivSourceName, overwrite);
	}
	public static void deleteImsIvSourceName(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_IV_SOURCE_NAME);
	}

	public static String getImsOwner(DicomObject dob) throws DicomException {
		return getPrivateString(dob, IMS_SERIES_OWNER);
	}
	public static void setImsOwner(DicomObject dob, String owner, boolean overwrite) throws DicomException {
		setPrivateString(dob, IMS_SERIES_OWNER, owner, overwrite);
	}
	public static void deleteImsOwner(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_SERIES_OWNER);
	}

	public static boolean getImsDeferredValidation(DicomObject dob) throws DicomException {
		// Only the exact stored text "true" (after trailing spaces are trimmed) reads as true. A
		// missing element reads as false.
		return "true".equals(getPrivateString(dob, IMS_DEFERRED_VALIDATION));
	}
	public static void setImsDeferredValidation(DicomObject dob, boolean bValidate, boolean overwrite)
		throws DicomException {
		
		// Booleans are stored as the text "true" or "false".
		setPrivateString(dob, IMS_DEFERRED_VALIDATION, bValidate ? "true" : "false", overwrite);
	}
	public static void deleteImsDeferredValidation(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_DEFERRED_VALIDATION);
	}

	public double getImsImageBytesTransferred(DicomObject dob, int frame)
		throws DicomException {
		
		return getPrivateDouble(dob, IMS_IMAGE_BYTES_TRANSFERRED, frame);
	}
	public void setImsImageBytesTransferred(DicomObject dob, double bytesTransferred, int frame)
		throws DicomException {
		
		setPrivateDouble(dob, IMS_IMAGE_BYTES_TRANSFERRED, bytesTransferred, frame);
	}
	public static void deleteImsImageBytesTransferred(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_IMAGE_BYTES_TRANSFERRED);
	}
	
	public int getImsHistogramPercentiles(DicomObject dob, int percentileIndex) throws DicomException {
		// Integer.MAX_VALUE is returned when the block, the element or the index is missing.
		return getPrivateUnsignedShort(dob, IMS_HISTOGRAM_PERCENTILES, percentileIndex);
	}
	public void setImsHistogramPercentiles(DicomObject dob, int percentile, int percentileIndex)
		throws DicomException {
		
		setPrivateUnsignedShort(dob, IMS_HISTOGRAM_PERCENTILES, percentile, percentileIndex);
	}
	public static void deleteImsHistogramPercentiles(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_HISTOGRAM_PERCENTILES);
	}
	
	public double getImsHistogramPercentileValues(DicomObject dob, int percentileIndex)
		throws DicomException {
		
		return getPrivateDouble(dob, IMS_HISTOGRAM_PERCENTILE_VALUES, percentileIndex);
	}
	public void setImsHistogramPercentileValues(DicomObject dob, double percentileValue, int percentileIndex)
		throws DicomException {
		
		setPrivateDouble(dob, IMS_HISTOGRAM_PERCENTILE_VALUES, percentileValue, percentileIndex);
	}
	public static void deleteImsHistogramPercentileValues(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_HISTOGRAM_PERCENTILE_VALUES);
	}

	public double getImsImageQuality(DicomObject dob, int frame) throws DicomException {
		return getPrivateDouble(dob, IMS_IMAGE_QUALITY, frame);
	}
	public void setImsImageQuality(DicomObject dob, double imageQuality, int frame)
		throws DicomException {
		
		setPrivateDouble(dob, IMS_IMAGE_QUALITY, imageQuality, frame);
	}
	public static void deleteImsImageQuality(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_IMAGE_QUALITY);
	}

	public double getImsImageCompressionFraction(DicomObject dob, int frame)
		throws DicomException {
		
		return getPrivateDouble(dob, IMS_IMAGE_COMPRESSION_FRACTION, frame);
	}
	public void setImsImageCompressionFraction(DicomObject dob, double compressionFraction, int frame)
		throws DicomException {
		
		setPrivateDouble(dob, IMS_IMAGE_COMPRESSION_FRACTION, compressionFraction, frame);
	}
	public static void deleteImsCompressionFraction(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_IMAGE_COMPRESSION_FRACTION);
	}

	public static boolean getImsStrippedPixelData(DicomObject dob) throws DicomException {
		// A missing element, or any value other than "true", reads as false.
		return "true".equals(getPrivateString(dob, IMS_STRIPPED_PIXEL_DATA));
	}
	public static void setImsStrippedPixelData(DicomObject dob, boolean bStripped, boolean overwrite)
		throws DicomException {
		
		setPrivateString(dob, IMS_STRIPPED_PIXEL_DATA, bStripped ? "true" : "false", overwrite);
	}
	public static void deleteImsStrippedPixelData(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_STRIPPED_PIXEL_DATA);
	}

	public static String getPrivateString(DicomObject dob, DDictEntry tag)
		throws DicomException {
		return getPrivateString(dob, tag.getGroup(), tag.getElement());
	}
	public static String getPrivateString(DicomObject dob, int group, int element)
		throws DicomException {
		// Locate the correct private block in the object				
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return null;
		// Get the string from the dicom object
		return getDicomString(dob, group, block << 8 | element & 0xff);
	}
	
	public static int getPrivateByte(DicomObject dob, DDictEntry tag, int valueIndex)
		throws DicomException {
		return getPrivateByte(dob, tag.getGroup(), tag.getElement(), valueIndex);
	}
	
	public static int getPrivateByte(DicomObject dob, int group, int element, int valueIndex) throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return Integer.MAX_VALUE;
		// Get the byte from the dicom object, compute the correct element
		int fullElement = block << 8 | element & 0xff;
		return getDicomByte(dob, group, fullElement, valueIndex);
	}

	public int getPrivateUnsignedShort(DicomObject dob, DDictEntry tag, int valueIndex)
		throws DicomException {
		return getPrivateUnsignedShort(dob, tag.getGroup(), tag.getElement(), valueIndex);
	}

	public int getPrivateUnsignedShort(DicomObject dob, int group, int element, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return Integer.MAX_VALUE;
		// Get the unsigned short from the dicom object
		return getDicomUnsignedShort(dob, group, block << 8 | element & 0xff, valueIndex);
	}
	
	public int getPrivateSignedInteger(DicomObject dob, DDictEntry tag, int valueIndex)
		throws DicomException {
		return getPrivateSignedInteger(dob, tag.getGroup(), tag.getElement(), valueIndex);
	}

	private int getPrivateSignedInteger(DicomObject dob, int group, int element, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return Integer.MAX_VALUE;
		// Get the signed integer from the dicom object
		return getDicomSignedLong(dob, group, block << 8 | element & 0xff, valueIndex);
	}
	
	public double getPrivateDouble(DicomObject dob, DDictEntry tag, int valueIndex)
		throws DicomException {
		return getPrivateDouble(dob, tag.getGroup(), tag.getElement(), valueIndex);
	}

	public double getPrivateDouble(DicomObject dob, int group, int element, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return Double.MAX_VALUE;
		// Get the double value from the dicom object
		return getDicomDouble(dob, group, block << 8 | element & 0xff, valueIndex);
	}

	// When 'overwrite' option is true the value is always written.
	// When 'overwrite' option is false, if the element exists then do nothing.  If the element
	// doesn't exist then it is written.
	public static void setPrivateString(DicomObject dob, DDictEntry tag, String val, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, tag.getGroup(), tag.getElement(), val, overwrite);
	}

	// When 'overwrite' option is true the value is always written.
	// When 'overwrite' option is false, if the element exists then do nothing.  If the element
	// doesn't exist then it is written.
	public static void setPrivateString(DicomObject dob, int group, int element, String val, boolean overwrite)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found, create a new block
		if (block < 0) block = createImsPrivateBlock(dob, group);
		// Only the low byte of the given element is kept and the block goes in the high byte. For
		// example, block 0x11 and entry element 0x06 give element 0x1106.
		element = block << 8 | element & 0xff;				
		// With overwrite false, an existing value is left as it is. The block reservation from the
		// line above has still been written even in that case.
		if (!overwrite && dob.get_ge(group, element) != null) return;
		// Set the strings value in the dicom object
		dob.set_ge(group, element, val);
	}

	public void setPrivateByte(DicomObject dob, DDictEntry tag, byte val, int valueIndex)
		throws DicomException {
		setPrivateByte(dob, tag.getGroup(), tag.getElement(), val, valueIndex);
	}

	public void setPrivateByte(DicomObject dob, int group, int element, byte val, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found, create a new block
		if (block < 0) block = createImsPrivateBlock(dob, group);
		// Set the bytes value in the dicom object
		setDicomByte(dob, group, block << 8 | element & 0xff, val, valueIndex);
	}
		
	public void setPrivateDouble(DicomObject dob, DDictEntry tag, double value, int valueIndex)
		throws DicomException {
		setPrivateDouble(dob, tag.getGroup(), tag.getElement(), value, valueIndex);
	}

	public void setPrivateDouble(DicomObject dob, int group, int element, double value, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found, create a new block
		if (block < 0) block = createImsPrivateBlock(dob, group);
		// Set the double value in the dicom object
		setDicomDouble(dob, group, block << 8 | element & 0xff, value, valueIndex);
	}
		
	public void setPrivateUnsignedShort(DicomObject dob, DDictEntry tag, int value, int valueIndex)
		throws DicomException {
		setPrivateUnsignedShort(dob, tag.getGroup(), tag.getElement(), value, valueIndex);
	}

	public void setPrivateUnsignedShort(DicomObject dob, int group, int element, int value, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found, create a new block
		if (block < 0) block = createImsPrivateBlock(dob, group);
		// Set the unsigned short value in the dicom object
		setDicomUnsignedShort(dob, group, block << 8 | element & 0xff, value, valueIndex);
	}
	
	public void setPrivateSignedInteger(DicomObject dob, DDictEntry tag, int value, int valueIndex)
		throws DicomException {
		setPrivateSignedInteger(dob, tag.getGroup(), tag.getElement(), value, valueIndex);
	}

	public void setPrivateSignedInteger(DicomObject dob, int group, int element, int value, int valueIndex)
		throws DicomException {
		// Locate the correct private block in the object		
		int block = findImsPrivateBlock(dob, group);
		// If block not found, create a new block
		if (block < 0) block = createImsPrivateBlock(dob, group);
		// Set the signed integer value in the dicom object
		setDicomSignedLong(dob, group, block << 8 | element & 0xff, value, valueIndex);
	}
	

	public static void deletePrivateElement(DicomObject dob, DDictEntry tag) throws DicomException {
		deletePrivateElement(dob, tag.getGroup(), tag.getElement());
	}

	public static void deletePrivateElement(DicomObject dob, int group, int element) throws DicomException {
		// Locate the correct private block in the object	
		int block = findImsPrivateBlock(dob, group);
		// If block not found there is no private element
		if (block < 0) return;
		// Delete the element
		dob.deleteItem_ge(group, block << 8 | element & 0xff);
	}
	
	//*********************************************************************************
	//************************************* Utilities *********************************
	//*********************************************************************************

	/* This method will go through the private blocks (0x10 to 0xff) and look for a block reservation
	 * tag whose value is equal to IMS_BLOCK_NAME.  If the value is found then we return the block
	 * where it was found otherwise return -1.																*/
	private static int findImsPrivateBlock(DicomObject dob, int group) throws DicomException {
		// Reservation slots are (group, 0x0010) to (group, 0x00ff). The lowest block whose trimmed
		// value equals IMS_BLOCK_NAME wins, so a duplicate reservation at a higher block is never
		// used.
		for (int i = PRIVATE_BLOCK_MIN; i <= PRIVATE_BLOCK_MAX; i++) {
			/* If the block is equal to IMS_BLOCK_NAME then we return i */
			if (IMS_BLOCK_NAME.equals(getDicomString(dob, group, i))) return i;
		}
		return -1;
	}

	/* This method will go through the private blocks (0x10 to 0xff) and look for the first empty
    * block, once an empty block has been found we will insert IMS_BLOCK_NAME in it and return the block
  	 * number.																								*/
	private static int createImsPrivateBlock(DicomObject dob, int group) throws DicomException {
		
		// The first free block from 0x10 upward is reserved by writing IMS_BLOCK_NAME at element
		// i, the reservation slot for that block. If all blocks 0x10 to 0xff are taken, a
		// DicomException is thrown and nothing is written.
		for (int i = PRIVATE_BLOCK_MIN; i <= PRIVATE_BLOCK_MAX; i++) {			
			boolean availiableBlock = isBlockAvailable(dob, group, i);
			if (availiableBlock) {
				dob.set_ge(group, i, IMS_BLOCK_NAME);
				return i;
			}
		}
		throw new DicomException("No empty slots for private tags.");
	}
	private static boolean isBlockAvailable(DicomObject dob, int nGroup, int nTag)
		throws DicomException {
		
		/* If the new block in the private element contains something, then return false */
		if (getDicomString(dob, nGroup, nTag) != null) return false;
		
		/* The block reservation was empty, look for any element already stored under this block number */
		for (int i = PRIVATE_ELEMENT_MIN; i < PRIVATE_ELEMENT_MAX; i++) {
			int nFullTag = nTag << 8 | (i & 0xff);

			/* if the find function returns a non null value then the block is no longer empty, return false */
			if (dob.get_ge(nGroup, nFullTag) != null) return false;
		}

		return true;
	}
	
	private static String getDicomString(DicomObject dob, int group, int element) throws DicomException {
		Object storedValue = dob.get_ge(group, element);
		// Both byte[] and String values have trailing spaces removed, which DICOM uses as padding.
		// Any other stored type throws.
		if (storedValue == null) return null;
		else if (storedValue instanceof byte[])
			/* Trim off trailing spaces. */
			return dicomTrimTrailingSpace(new String((byte[]) storedValue));
		else if (storedValue instanceof String)
			/* Trim off trailing spaces. */
			return dicomTrimTrailingSpace((String) storedValue);
		else
			throw new DicomException("Unknown object type returned from "
					+ "getDicomTag(" + group + "," + element
					+ "). Class is " + storedValue.getClass().toString());

	}

	//*******************************************************************************
	//*************************** Private helper methods ****************************
	//*******************************************************************************

	private static String dicomTrimTrailingSpace(String sToTrim) {
		// A null input is returned unchanged.
		return (sToTrim == null ? sToTrim : StringStrip.trailing(sToTrim, ' '));
	}
		
	private int getDicomUnsignedShort(DicomObject dob, int group, int element, int valueIndex) {
		int retValue = Integer.MAX_VALUE;
		// The first value is read only to find how the element is stored. For non-byte[] storage,
		// the requested index is fetched again.
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) return retValue;

		if (storedValue instanceof byte[]) {
			byte[] bytes = (byte[]) storedValue;
			// The index is checked against the array length, so an index past the stored values
			// returns Integer.MAX_VALUE instead of throwing. For example, 4 bytes hold two shorts,
			// so index 2 is out of range.
			if (valueIndex * SIZE_OF_DICOM_SHORT < bytes.length) retValue = readUnsignedShortFromByteArray(bytes, valueIndex);
		} else if (storedValue instanceof Integer)
			retValue = ((Integer) dob.get_ge(group, element, valueIndex)).intValue() & 0xffff;

		return retValue;
	}

	private void setDicomUnsignedShort(DicomObject dob, int group, int element, int value, int valueIndex)
		throws DicomException {
		
		/* Get the existing byte array that represents the values for this element */
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) {
			// need to create the element.
			if (DDict.getTypeCode(group, element) == 0) {
				// The buffer is sized from the count given to the constructor. A valueIndex at or
				// above that count fails when the value is written.
				byte[] bytes = new byte[SIZE_OF_DICOM_SHORT * mNumberOfSubitems];
				for (int i = 0; i < mNumberOfSubitems; i++)
					writeUnsignedShortToByteArray(bytes, 0, i);
				storedValue = bytes;
				dob.set_ge(group, element, bytes);
			} else
				for (int i = 0; i < mNumberOfSubitems; i++)
					dob.set_ge(group, element, new Integer(0), i);
		}

		if (storedValue instanceof byte[])
			writeUnsignedShortToByteArray((byte[]) storedValue, value, valueIndex);
		else
			dob.set_ge(group, element, new Integer(value), valueIndex);
	}
	
	int getDicomSignedLong(DicomObject dob, int group, int element, int valueIndex) {
		int retValue = Integer.MAX_VALUE;
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) return retValue;
		//  Return MAX_VALUE if the value cannot be found.
		if (storedValue instanceof byte[]) {
			byte[] bytes = (byte[]) storedValue;
			if (valueIndex * SIZE_OF_DICOM_LONG < bytes.length) retValue = readSignedLongFromByteArray(bytes, valueIndex);
		} else if (storedValue instanceof Long)
			retValue = ((Long) dob.get_ge(group, element, valueIndex)).intValue();

		return retValue;
	}

	private void setDicomSignedLong(DicomObject dob, int group, int element, int value, int valueIndex)
		throws DicomException {

		/* Get the existing byte array that represents the values for this element */
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) {
			// need to create the element.
			if (DDict.getTypeCode(group, element) == 0) {
				// Four bytes per value. For example, 3 subitems give a 12-byte array.
				byte[] bytes = new byte[SIZE_OF_DICOM_LONG * mNumberOfSubitems];
				for (int i = 0; i < mNumberOfSubitems; i++)
					writeSignedLongToByteArray(bytes, 0, i);
				storedValue = bytes;
				dob.set_ge(group, element, bytes);
			} else
				for (int i = 0; i < mNumberOfSubitems; i++)
					dob.set_ge(group, element, new Long(0), i);
		}

		if (storedValue instanceof byte[])
			writeSignedLongToByteArray((byte[]) storedValue, value, valueIndex);
		else
			dob.set_ge(group, element, new Long(value), valueIndex);
	}

	private static int getDicomByte(DicomObject dob, int group, int element, int valueIndex)
		throws DicomException {
		
		Object storedValue = dob.get_ge(group, element, 0);
		// Integer.MAX_VALUE marks a missing element, so a stored value equal to it cannot be told
		// apart from "missing".
		if (storedValue == null) return Integer.MAX_VALUE;
		else if (storedValue instanceof byte[]) {
			byte[] retVal = (byte[]) storedValue;
			// An index past the stored bytes throws instead of returning a not-found value.
			if (retVal == null || retVal.length <= valueIndex) throw new ArrayIndexOutOfBoundsException();
			return retVal[valueIndex];
		} else if (storedValue instanceof String) {
			// For string storage, index 0 reuses the value already fetched; other indexes are
			// fetched separately.
			if (valueIndex > 0) storedValue = dob.get_ge(group, element, valueIndex);
			return Byte.parseByte((String) storedValue);
		} else
			throw new DicomException("Unknown object type returned from "
					+ "getDicomTag(" + group + "," + element
					+ "). Class is " + storedValue.getClass().toString());
	}
	
	private void setDicomByte(DicomObject dob, int group, int element, byte value, int valueIndex)
		throws DicomException {

		/* Get the bytes of the byte array for this element */
		Object storedValue = dob.get_ge(group, element, 0);

		if (storedValue == null) {
			// array size rounded up to an even number of bytes
			int nNumVar = (mNumberOfSubitems + 1) / 2 * 2;
			storedValue = new byte[nNumVar];

			// load the array with 0's
			for (int i = 0; i < nNumVar; i++)
				((byte[]) storedValue)[i] = 0;
			dob.set_ge(group, element, (byte[]) storedValue);
		}
		if (storedValue instanceof byte[])
			((byte[]) storedValue)[valueIndex] = value;
		else
			throw new DicomException(" Unknown object type: "
					+ storedValue.getClass().toString()
					+ " retuned from DicomObject.get_ge(" + group + ","
					+ element + ")");
	}

	private double getDicomDouble(DicomObject dob, int group, int element, int valueIndex) {
		double retValue = Double.MAX_VALUE;
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) return retValue;

		if (storedValue instanceof byte[]) {
			byte[] bytes = (byte[]) storedValue;
			if (valueIndex * SIZE_OF_DICOM_DOUBLE < bytes.length) retValue = readDoubleFromByteArray(bytes, valueIndex);
		} else if (storedValue instanceof Double)
			retValue = ((Double) dob.get_ge(group, element, valueIndex)).doubleValue();

		return retValue;
	}

	private void setDicomDouble(DicomObject dob, int group, int element, double value, int valueIndex)
		throws DicomException {

		/* Get the existing byte array that represents the double values for this element */
		Object storedValue = dob.get_ge(group, element, 0);
		if (storedValue == null) {
			// We need to create the element.
			if (DDict.getTypeCode(group, element) == 0) {
				// Eight bytes per value. For example, 3 subitems give a 24-byte array, all 0.0.
				byte[] bytes = new byte[SIZE_OF_DICOM_DOUBLE * mNumberOfSubitems];
				for (int i = 0; i < mNumberOfSubitems; i++)
					writeDoubleToByteArray(bytes, 0.0, i);
				storedValue = bytes;
				dob.set_ge(group, element, bytes);
			} else
				for (int i = 0; i < mNumberOfSubitems; i++)
					dob.set_ge(group, element, new Double(0.0), i);
		}

		if (storedValue instanceof byte[])
			writeDoubleToByteArray((byte[]) storedValue, value, valueIndex);
		else
			dob.set_ge(group, element, new Double(value), valueIndex);
	}
	
	private int readUnsignedShortFromByteArray(byte bytes[], int valueIndex) {
		return readIntegerFromArray(bytes, SIZE_OF_DICOM_SHORT, valueIndex);
	}
	
	private int readSignedLongFromByteArray(byte bytes[], int valueIndex) {
		return readIntegerFromArray(bytes, SIZE_OF_DICOM_LONG, valueIndex);
	}
	
	private int readIntegerFromArray(byte bytes[], int intSize, int valueIndex) {
		int startIndex = valueIndex * intSize;

		// find if this is a big endian transfer
		boolean bigEndian = (mTransferSyntax == 8195);
		int retValue = 0;

		for (int i = 0; i < intSize; i++) {
			int indexShift;
			if (bigEndian) indexShift = intSize - 1 - i;
			else indexShift = i;
			// Little endian example: bytes 0x34, 0x12 read as a two-byte value give 0x1234. In big
			// endian, the first byte is placed in the highest position.
			retValue |= (bytes[startIndex + i] & 0xff) << indexShift * 8;
		}

		return retValue;
	}

	private void writeUnsignedShortToByteArray(byte bytes[], int value, int valueIndex) {
		writeIntegerToByteArray(bytes, SIZE_OF_DICOM_SHORT, value, valueIndex);
	}
	
	private void writeSignedLongToByteArray(byte bytes[], int value, int valueIndex) {
		writeIntegerToByteArray(bytes, SIZE_OF_DICOM_LONG, value, valueIndex);
	}

	private void writeIntegerToByteArray(byte bytes[], int intSize, int value, int valueIndex) {
		int startIndex = valueIndex * intSize;

		// find if this is a big endian transfer
		boolean bigEndian = (mTransferSyntax == 8195);

		for (int i = 0; i < intSize; i++) {
			int indexShift;
			if (bigEndian) indexShift = intSize - 1 - i;
			else	indexShift = i;
			// The unsigned shift means only the low intSize bytes of value are written; higher
			// bits are dropped.
			bytes[startIndex + i] = (byte) (value >>> indexShift * 8);
		}
	}

	private double readDoubleFromByteArray(byte bytes[], int valueIndex) {
		int startIndex = valueIndex * SIZE_OF_DICOM_DOUBLE;

		// find if this is a big endian transfer
		boolean bigEndian = (mTransferSyntax == 8195);
		long intbits = 0;

		for (int i = 0; i < SIZE_OF_DICOM_DOUBLE; i++) {
			int indexShift;
			if (bigEndian) indexShift = SIZE_OF_DICOM_DOUBLE - 1 - i;
			else	indexShift = i;
			// The byte is widened to long before masking, so shifts of up to 56 bits keep all
			// eight bytes.
			intbits |= ((long) bytes[startIndex + i] & 0xff) << indexShift * 8;
		}

		return Double.longBitsToDouble(intbits);
	}
	
	private void writeDoubleToByteArray(byte bytes[], double d, int valueIndex) {
		int startIndex = valueIndex * SIZE_OF_DICOM_DOUBLE;
		long intbits = Double.doubleToLongBits(d);

		// find if this is a big endian transfer
		boolean bigEndian = (mTransferSyntax == 8195);

		for (int i = 0; i < SIZE_OF_DICOM_DOUBLE; i++) {
			int indexShift;
			if (bigEndian) indexShift = SIZE_OF_DICOM_DOUBLE - 1 - i;
			else indexShift = i;
			bytes[startIndex + i] = (byte) (intbits >>> indexShift * 8);
		}
	}

	public static boolean getImsDelayedMoveRequest(DicomObject dob) throws DicomException {
		// A missing element, or any value other than "true", reads as false.
		return "true".equals(getPrivateString(dob, IMS_DELAYED_MOVE_REQUEST));
	}
	public static void setImsDelayedMoveRequest(DicomObject dob, boolean bDelay, boolean overwrite)
		throws DicomException {
		setPrivateString(dob, IMS_DELAYED_MOVE_REQUEST, bDelay ? "true" : "false", overwrite);
	}
	public static void deleteImsDelayedMoveRequest(DicomObject dob) throws DicomException {
		deletePrivateElement(dob, IMS_DELAYED_MOVE_REQUEST);
	}

 	public static DDictEntry findDictionaryEntry(int group, int element) {
 		Map groupMap = (Map) DICTIONARY.get(new Integer(group));
 		// Null is returned for groups not registered in DICTIONARY.
 		if (groupMap == null) return null;
 		// Only the low byte is used for the lookup, so a full element with any block (for example
 		// 0x1106 or 0x2006) finds the same entry.
 		return (DDictEntry) groupMap.get(new Integer(element & 0xff));
 	}
}
