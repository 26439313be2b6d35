package com.syrobex.lib.dicomtools;

/**
 * Useful DICOM constants.
 */
public class DicomConstants
{
	// photometric interpretation types
	public static final String
		MONOCHROME1 = "MONOCHROME1",
		MONOCHROME2 = "MONOCHROME2",
		RGB = "RGB",
		PALETTE_COLOR = "PALETTE COLOR",
		YBR_FULL = "YBR_FULL",
		YBR_FULL_422 = "YBR_FULL_422",
		YBR_PARTIAL_422 = "YBR_PARTIAL_422",
		YBR_PARTIAL_420 = "YBR_PARTIAL_420",
		YBR_ICT = "YBR_ICT",
		YBR_RCT = "YBR_RCT";

	// boolean strings
	public static final String
		BOOLEAN_N = "N",
		BOOLEAN_Y = "Y";

	// DICOM name separator
	public static final String DICOM_PN_SEPARATOR = "^";

	// units
	public static final String
		PIXEL_ANNOTATION_UNITS = "PIXEL",
		DISPLAY_ANNOTATION_UNITS = "DISPLAY";

	// geometric types
	public static final String
		ELLIPSE = "ELLIPSE",
		POLYLINE = "POLYLINE";

	// lossy compression
	public static final String
		NO_LOSSY_COMPRESSION = "00",
		LOSSY_COMPRESSION = "01";

	// other values
	public static final int
		RGB_COMPONENTS = 3,
		UNSIGNED_PIXEL_REPRESENTATION = 0,
		SIGNED_PIXEL_REPRESENTATION = 1,
		INTERLEAVED_PLANAR_CONFIGURATION = 0,
		CONTIGUOUS_PLANAR_CONFIGURATION = 1;
}
