/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * DDict: the data dictionary. The code names attributes by integer indices ("dnames"); this table
 * maps each index the code uses to its DICOM tag and VR, each worked out from the context of its
 * uses. Tags and VRs are those of the DICOM standard (PS3.6, PS3.7 for the command group).
 * Attributes the code names only by group/element (DicomAttribute and the like) are listed after
 * them with indices from 5000 up, so that reading implicit VR data knows their VR.
 *
 * VR type codes (getTypeCode): 0 = not in the dictionary, 1 AE, 2 AS, 3 US, 4 AT, 5 PN, 6 LO,
 * 7 SH, 8 CS, 9 SS, 10 SQ, 11 DA, 12 TM, 13 LT, 14 ST, 15 IS, 16 DS, 17 UI, 18 UL, 19 SL, 20 FD,
 * 21 FL, 22 OB, 23 OW, 24 OF, 25 UT, 26 UN, 28 DT.
 */
public class DDict {

    /** Returned by lookupDDict for a tag that is not in the dictionary. */
    public static final int UNKNOWN = -1;

    private static final String[] VR_NAMES = {
        null, "AE", "AS", "US", "AT", "PN", "LO", "SH", "CS", "SS", "SQ", "DA", "TM", "LT", "ST",
        "IS", "DS", "UI", "UL", "SL", "FD", "FL", "OB", "OW", "OF", "UT", "UN", "US_SS", "DT"
    };

    private static final Map ENTRIES = new HashMap();
    private static final Map BY_TAG = new HashMap();

    /** index, group, element, VR, description. */
    private static final Object[][] TABLE = {
        e(0, 0x0000, 0x0000, "UL", "Command Group Length"),
        e(1, 0x0000, 0x0002, "UI", "Affected SOP Class UID"),
        e(2, 0x0000, 0x0003, "UI", "Requested SOP Class UID"),
        e(3, 0x0000, 0x0100, "US", "Command Field"),
        e(4, 0x0000, 0x0110, "US", "Message ID"),
        e(5, 0x0000, 0x0120, "US", "Message ID Being Responded To"),
        e(6, 0x0000, 0x0600, "AE", "Move Destination"),
        e(7, 0x0000, 0x0700, "US", "Priority"),
        e(8, 0x0000, 0x0800, "US", "Command Data Set Type"),
        e(9, 0x0000, 0x0900, "US", "Status"),
        e(10, 0x0000, 0x0901, "AT", "Offending Element"),
        e(11, 0x0000, 0x0902, "LO", "Error Comment"),
        e(12, 0x0000, 0x0903, "US", "Error ID"),
        e(13, 0x0000, 0x1000, "UI", "Affected SOP Instance UID"),
        e(14, 0x0000, 0x1001, "UI", "Requested SOP Instance UID"),
        e(15, 0x0000, 0x1002, "US", "Event Type ID"),
        e(16, 0x0000, 0x1005, "AT", "Attribute Identifier List"),
        e(17, 0x0000, 0x1008, "US", "Action Type ID"),
        e(18, 0x0000, 0x1020, "US", "Number of Remaining Sub-operations"),
        e(19, 0x0000, 0x1021, "US", "Number of Completed Sub-operations"),
        e(20, 0x0000, 0x1022, "US", "Number of Failed Sub-operations"),
        e(21, 0x0000, 0x1023, "US", "Number of Warning Sub-operations"),
        e(22, 0x0000, 0x1030, "AE", "Move Originator Application Entity Title"),
        e(23, 0x0000, 0x1031, "US", "Move Originator Message ID"),
        e(27, 0x0002, 0x0000, "UL", "File Meta Information Group Length"),
        e(28, 0x0002, 0x0001, "OB", "File Meta Information Version"),
        e(29, 0x0002, 0x0002, "UI", "Media Storage SOP Class UID"),
        e(30, 0x0002, 0x0003, "UI", "Media Storage SOP Instance UID"),
        e(31, 0x0002, 0x0010, "UI", "Transfer Syntax UID"),
        e(32, 0x0002, 0x0012, "UI", "Implementation Class UID"),
        e(33, 0x0002, 0x0013, "SH", "Implementation Version Name"),
        e(34, 0x0002, 0x0016, "AE", "Source Application Entity Title"),
        e(35, 0x0002, 0x0100, "UI", "Private Information Creator UID"),
        e(36, 0x0002, 0x0102, "OB", "Private Information"),
        e(38, 0x0004, 0x1130, "CS", "File-set ID"),
        e(39, 0x0004, 0x1141, "CS", "File-set Descriptor File ID"),
        e(40, 0x0004, 0x1142, "CS", "Specific Character Set of File-set Descriptor File"),
        e(41, 0x0004, 0x1200, "UL", "Offset of the First Directory Record of the Root Directory Entity"),
        e(42, 0x0004, 0x1202, "UL", "Offset of the Last Directory Record of the Root Directory Entity"),
        e(43, 0x0004, 0x1212, "US", "File-set Consistency Flag"),
        e(44, 0x0004, 0x1220, "SQ", "Directory Record Sequence"),
        e(45, 0x0004, 0x1400, "UL", "Offset of the Next Directory Record"),
        e(46, 0x0004, 0x1410, "US", "Record In-use Flag"),
        e(47, 0x0004, 0x1420, "UL", "Offset of Referenced Lower-Level Directory Entity"),
        e(48, 0x0004, 0x1430, "CS", "Directory Record Type"),
        e(49, 0x0004, 0x1432, "UI", "Private Record UID"),
        e(50, 0x0004, 0x1500, "CS", "Referenced File ID"),
        e(51, 0x0004, 0x1504, "UL", "MRDR Directory Record Offset"),
        e(52, 0x0004, 0x1510, "UI", "Referenced SOP Class UID in File"),
        e(53, 0x0004, 0x1511, "UI", "Referenced SOP Instance UID in File"),
        e(54, 0x0004, 0x1512, "UI", "Referenced Transfer Syntax UID in File"),
        e(57, 0x0008, 0x0005, "CS", "Specific Character Set"),
        e(58, 0x0008, 0x0008, "CS", "Image Type"),
        e(59, 0x0008, 0x0012, "DA", "Instance Creation Date"),
        e(60, 0x0008, 0x0013, "TM", "Instance Creation Time"),
        e(61, 0x0008, 0x0014, "UI", "Instance Creator UID"),
        e(62, 0x0008, 0x0016, "UI", "SOP Class UID"),
        e(63, 0x0008, 0x0018, "UI", "SOP Instance UID"),
        e(64, 0x0008, 0x0020, "DA", "Study Date"),
        e(65, 0x0008, 0x0021, "DA", "Series Date"),
        e(66, 0x0008, 0x0022, "DA", "Acquisition Date"),
        e(67, 0x0008, 0x0023, "DA", "Content Date"),
        e(68, 0x0008, 0x0024, "DA", "Overlay Date"),
        e(69, 0x0008, 0x0025, "DA", "Curve Date"),
        e(70, 0x0008, 0x0030, "TM", "Study Time"),
        e(71, 0x0008, 0x0031, "TM", "Series Time"),
        e(72, 0x0008, 0x0032, "TM", "Acquisition Time"),
        e(73, 0x0008, 0x0033, "TM", "Content Time"),
        e(74, 0x0008, 0x0034, "TM", "Overlay Time"),
        e(75, 0x0008, 0x0035, "TM", "Curve Time"),
        e(77, 0x0008, 0x0050, "SH", "Accession Number"),
        e(78, 0x0008, 0x0052, "CS", "Query/Retrieve Level"),
        e(79, 0x0008, 0x0054, "AE", "Retrieve AE Title"),
        e(80, 0x0008, 0x0058, "UI", "Failed SOP Instance UID List"),
        e(81, 0x0008, 0x0060, "CS", "Modality"),
        e(82, 0x0008, 0x0061, "CS", "Modalities in Study"),
        e(83, 0x0008, 0x0064, "CS", "Conversion Type"),
        e(84, 0x0008, 0x0070, "LO", "Manufacturer"),
        e(85, 0x0008, 0x0080, "LO", "Institution Name"),
        e(86, 0x0008, 0x0081, "ST", "Institution Address"),
        e(87, 0x0008, 0x0082, "SQ", "Institution Code Sequence"),
        e(88, 0x0008, 0x0090, "PN", "Referring Physician's Name"),
        e(89, 0x0008, 0x0092, "ST", "Referring Physician's Address"),
        e(90, 0x0008, 0x0094, "SH", "Referring Physician's Telephone Numbers"),
        e(91, 0x0008, 0x0100, "SH", "Code Value"),
        e(92, 0x0008, 0x0102, "SH", "Coding Scheme Designator"),
        e(93, 0x0008, 0x0104, "LO", "Code Meaning"),
        e(95, 0x0008, 0x1030, "LO", "Study Description"),
        e(96, 0x0008, 0x1032, "SQ", "Procedure Code Sequence"),
        e(97, 0x0008, 0x103E, "LO", "Series Description"),
        e(98, 0x0008, 0x1040, "LO", "Institutional Department Name"),
        e(99, 0x0008, 0x1048, "PN", "Physician(s) of Record"),
        e(100, 0x0008, 0x1050, "PN", "Performing Physician's Name"),
        e(101, 0x0008, 0x1060, "PN", "Name of Physician(s) Reading Study"),
        e(102, 0x0008, 0x1070, "PN", "Operators' Name"),
        e(103, 0x0008, 0x1080, "LO", "Admitting Diagnoses Description"),
        e(104, 0x0008, 0x1084, "SQ", "Admitting Diagnoses Code Sequence"),
        e(105, 0x0008, 0x1090, "LO", "Manufacturer's Model Name"),
        e(106, 0x0008, 0x1100, "SQ", "Referenced Results Sequence"),
        e(107, 0x0008, 0x1110, "SQ", "Referenced Study Sequence"),
        e(108, 0x0008, 0x1111, "SQ", "Referenced Performed Procedure Step Sequence"),
        e(109, 0x0008, 0x1115, "SQ", "Referenced Series Sequence"),
        e(110, 0x0008, 0x1120, "SQ", "Referenced Patient Sequence"),
        e(111, 0x0008, 0x1125, "SQ", "Referenced Visit Sequence"),
        e(112, 0x0008, 0x1130, "SQ", "Referenced Overlay Sequence"),
        e(113, 0x0008, 0x1140, "SQ", "Referenced Image Sequence"),
        e(114, 0x0008, 0x1145, "SQ", "Referenced Curve Sequence"),
        e(115, 0x0008, 0x1150, "UI", "Referenced SOP Class UID"),
        e(116, 0x0008, 0x1155, "UI", "Referenced SOP Instance UID"),
        e(117, 0x0008, 0x1160, "IS", "Referenced Frame Number"),
        e(118, 0x0008, 0x1195, "UI", "Transaction UID"),
        e(119, 0x0008, 0x1197, "US", "Failure Reason"),
        e(120, 0x0008, 0x1198, "SQ", "Failed SOP Sequence"),
        e(121, 0x0008, 0x1199, "SQ", "Referenced SOP Sequence"),
        e(122, 0x0008, 0x2111, "ST", "Derivation Description"),
        e(123, 0x0008, 0x2112, "SQ", "Source Image Sequence"),
        e(124, 0x0008, 0x2120, "SH", "Stage Name"),
        e(125, 0x0008, 0x2122, "IS", "Stage Number"),
        e(126, 0x0008, 0x2124, "IS", "Number of Stages"),
        e(127, 0x0008, 0x2128, "IS", "View Number"),
        e(128, 0x0008, 0x2129, "IS", "Number of Event Timers"),
        e(129, 0x0008, 0x212A, "IS", "Number of Views in Stage"),
        e(130, 0x0008, 0x2130, "DS", "Event Elapsed Time(s)"),
        e(131, 0x0008, 0x2132, "LO", "Event Timer Name(s)"),
        e(132, 0x0008, 0x2142, "IS", "Start Trim"),
        e(133, 0x0008, 0x2143, "IS", "Stop Trim"),
        e(134, 0x0008, 0x2144, "IS", "Recommended Display Frame Rate"),
        e(147, 0x0010, 0x0010, "PN", "Patient's Name"),
        e(148, 0x0010, 0x0020, "LO", "Patient ID"),
        e(149, 0x0010, 0x0021, "LO", "Issuer of Patient ID"),
        e(150, 0x0010, 0x0030, "DA", "Patient's Birth Date"),
        e(151, 0x0010, 0x0032, "TM", "Patient's Birth Time"),
        e(152, 0x0010, 0x0040, "CS", "Patient's Sex"),
        e(153, 0x0010, 0x0050, "SQ", "Patient's Insurance Plan Code Sequence"),
        e(154, 0x0010, 0x1000, "LO", "Other Patient IDs"),
        e(155, 0x0010, 0x1001, "PN", "Other Patient Names"),
        e(156, 0x0010, 0x1005, "PN", "Patient's Birth Name"),
        e(157, 0x0010, 0x1010, "AS", "Patient's Age"),
        e(158, 0x0010, 0x1020, "DS", "Patient's Size"),
        e(159, 0x0010, 0x1030, "DS", "Patient's Weight"),
        e(160, 0x0010, 0x1040, "LO", "Patient's Address"),
        e(161, 0x0010, 0x1060, "PN", "Patient's Mother's Birth Name"),
        e(162, 0x0010, 0x1080, "LO", "Military Rank"),
        e(163, 0x0010, 0x1081, "LO", "Branch of Service"),
        e(164, 0x0010, 0x1090, "LO", "Medical Record Locator"),
        e(165, 0x0010, 0x2000, "LO", "Medical Alerts"),
        e(166, 0x0010, 0x2110, "LO", "Allergies"),
        e(167, 0x0010, 0x2150, "LO", "Country of Residence"),
        e(168, 0x0010, 0x2152, "LO", "Region of Residence"),
        e(169, 0x0010, 0x2154, "SH", "Patient's Telephone Numbers"),
        e(170, 0x0010, 0x2160, "SH", "Ethnic Group"),
        e(171, 0x0010, 0x2180, "SH", "Occupation"),
        e(172, 0x0010, 0x21A0, "CS", "Smoking Status"),
        e(173, 0x0010, 0x21B0, "LT", "Additional Patient History"),
        e(174, 0x0010, 0x21C0, "US", "Pregnancy Status"),
        e(175, 0x0010, 0x21D0, "DA", "Last Menstrual Date"),
        e(176, 0x0010, 0x21F0, "LO", "Patient's Religious Preference"),
        e(177, 0x0010, 0x4000, "LT", "Patient Comments"),
        e(179, 0x0018, 0x0010, "LO", "Contrast/Bolus Agent"),
        e(182, 0x0018, 0x0015, "CS", "Body Part Examined"),
        e(183, 0x0018, 0x0020, "CS", "Scanning Sequence"),
        e(184, 0x0018, 0x0021, "CS", "Sequence Variant"),
        e(185, 0x0018, 0x0022, "CS", "Scan Options"),
        e(186, 0x0018, 0x0023, "CS", "MR Acquisition Type"),
        e(187, 0x0018, 0x0024, "SH", "Sequence Name"),
        e(188, 0x0018, 0x0025, "CS", "Angio Flag"),
        e(195, 0x0018, 0x0031, "LO", "Radiopharmaceutical"),
        e(204, 0x0018, 0x0040, "IS", "Cine Rate"),
        e(205, 0x0018, 0x0050, "DS", "Slice Thickness"),
        e(206, 0x0018, 0x0060, "DS", "KVP"),
        e(207, 0x0018, 0x0070, "IS", "Counts Accumulated"),
        e(208, 0x0018, 0x0071, "CS", "Acquisition Termination Condition"),
        e(209, 0x0018, 0x0072, "DS", "Effective Duration"),
        e(210, 0x0018, 0x0073, "CS", "Acquisition Start Condition"),
        e(211, 0x0018, 0x0074, "IS", "Acquisition Start Condition Data"),
        e(212, 0x0018, 0x0075, "IS", "Acquisition Termination Condition Data"),
        e(213, 0x0018, 0x0080, "DS", "Repetition Time"),
        e(214, 0x0018, 0x0081, "DS", "Echo Time"),
        e(215, 0x0018, 0x0082, "DS", "Inversion Time"),
        e(216, 0x0018, 0x0083, "DS", "Number of Averages"),
        e(217, 0x0018, 0x0084, "DS", "Imaging Frequency"),
        e(218, 0x0018, 0x0085, "SH", "Imaged Nucleus"),
        e(219, 0x0018, 0x0086, "IS", "Echo Number(s)"),
        e(220, 0x0018, 0x0087, "DS", "Magnetic Field Strength"),
        e(221, 0x0018, 0x0088, "DS", "Spacing Between Slices"),
        e(222, 0x0018, 0x0089, "IS", "Number of Phase Encoding Steps"),
        e(223, 0x0018, 0x0090, "DS", "Data Collection Diameter"),
        e(224, 0x0018, 0x0091, "IS", "Echo Train Length"),
        e(225, 0x0018, 0x0093, "DS", "Percent Sampling"),
        e(226, 0x0018, 0x0094, "DS", "Percent Phase Field of View"),
        e(227, 0x0018, 0x0095, "DS", "Pixel Bandwidth"),
        e(228, 0x0018, 0x1000, "LO", "Device Serial Number"),
        e(229, 0x0018, 0x1004, "LO", "Plate ID"),
        e(230, 0x0018, 0x1010, "LO", "Secondary Capture Device ID"),
        e(231, 0x0018, 0x1012, "DA", "Date of Secondary Capture"),
        e(232, 0x0018, 0x1014, "TM", "Time of Secondary Capture"),
        e(233, 0x0018, 0x1016, "LO", "Secondary Capture Device Manufacturer"),
        e(234, 0x0018, 0x1018, "LO", "Secondary Capture Device Manufacturer's Model Name"),
        e(235, 0x0018, 0x1019, "LO", "Secondary Capture Device Software Versions"),
        e(236, 0x0018, 0x1020, "LO", "Software Versions"),
        e(237, 0x0018, 0x1022, "SH", "Video Image Format Acquired"),
        e(238, 0x0018, 0x1023, "LO", "Digital Image Format Acquired"),
        e(239, 0x0018, 0x1030, "LO", "Protocol Name"),
        e(240, 0x0018, 0x1040, "LO", "Contrast/Bolus Route"),
        e(241, 0x0018, 0x1041, "DS", "Contrast/Bolus Volume"),
        e(242, 0x0018, 0x1042, "TM", "Contrast/Bolus Start Time"),
        e(243, 0x0018, 0x1043, "TM", "Contrast/Bolus Stop Time"),
        e(244, 0x0018, 0x1044, "DS", "Contrast/Bolus Total Dose"),
        e(245, 0x0018, 0x1045, "IS", "Syringe Counts"),
        e(246, 0x0018, 0x1046, "DS", "Contrast Flow Rate"),
        e(247, 0x0018, 0x1047, "DS", "Contrast Flow Duration"),
        e(248, 0x0018, 0x1048, "CS", "Contrast/Bolus Ingredient"),
        e(249, 0x0018, 0x1049, "DS", "Contrast/Bolus Ingredient Concentration"),
        e(250, 0x0018, 0x1050, "DS", "Spatial Resolution"),
        e(251, 0x0018, 0x1060, "DS", "Trigger Time"),
        e(252, 0x0018, 0x1061, "LO", "Trigger Source or Type"),
        e(253, 0x0018, 0x1062, "IS", "Nominal Interval"),
        e(254, 0x0018, 0x1063, "DS", "Frame Time"),
        e(276, 0x0018, 0x1100, "DS", "Reconstruction Diameter"),
        e(277, 0x0018, 0x1110, "DS", "Distance Source to Detector"),
        e(278, 0x0018, 0x1111, "DS", "Distance Source to Patient"),
        e(280, 0x0018, 0x1120, "DS", "Gantry/Detector Tilt"),
        e(298, 0x0018, 0x1150, "IS", "Exposure Time"),
        e(299, 0x0018, 0x1151, "IS", "X-Ray Tube Current"),
        e(300, 0x0018, 0x1152, "IS", "Exposure"),
        e(308, 0x0018, 0x1164, "DS", "Imager Pixel Spacing"),
        e(320, 0x0018, 0x1242, "IS", "Actual Frame Duration"),
        e(321, 0x0018, 0x1243, "IS", "Count Rate"),
        e(323, 0x0018, 0x1250, "SH", "Receive Coil Name"),
        e(330, 0x0018, 0x1310, "US", "Acquisition Matrix"),
        e(332, 0x0018, 0x1314, "DS", "Flip Angle"),
        e(341, 0x0018, 0x1405, "IS", "Relative X-Ray Exposure"),
        e(346, 0x0018, 0x1510, "DS", "Positioner Primary Angle"),
        e(347, 0x0018, 0x1511, "DS", "Positioner Secondary Angle"),
        e(348, 0x0018, 0x1520, "DS", "Positioner Primary Angle Increment"),
        e(349, 0x0018, 0x1521, "DS", "Positioner Secondary Angle Increment"),
        e(350, 0x0018, 0x1530, "DS", "Detector Primary Angle"),
        e(351, 0x0018, 0x1531, "DS", "Detector Secondary Angle"),
        e(352, 0x0018, 0x1600, "CS", "Shutter Shape"),
        e(353, 0x0018, 0x1602, "IS", "Shutter Left Vertical Edge"),
        e(354, 0x0018, 0x1604, "IS", "Shutter Right Vertical Edge"),
        e(355, 0x0018, 0x1606, "IS", "Shutter Upper Horizontal Edge"),
        e(356, 0x0018, 0x1608, "IS", "Shutter Lower Horizontal Edge"),
        e(357, 0x0018, 0x1610, "IS", "Center of Circular Shutter"),
        e(358, 0x0018, 0x1612, "IS", "Radius of Circular Shutter"),
        e(359, 0x0018, 0x1620, "IS", "Vertices of the Polygonal Shutter"),
        e(380, 0x0018, 0x5100, "CS", "Patient Position"),
        e(381, 0x0018, 0x5101, "CS", "View Position"),
        e(384, 0x0018, 0x6000, "DS", "Sensitivity"),
        e(425, 0x0020, 0x000D, "UI", "Study Instance UID"),
        e(426, 0x0020, 0x000E, "UI", "Series Instance UID"),
        e(427, 0x0020, 0x0010, "SH", "Study ID"),
        e(428, 0x0020, 0x0011, "IS", "Series Number"),
        e(429, 0x0020, 0x0012, "IS", "Acquisition Number"),
        e(430, 0x0020, 0x0013, "IS", "Instance Number"),
        e(431, 0x0020, 0x0014, "IS", "Isotope Number"),
        e(432, 0x0020, 0x0015, "IS", "Phase Number"),
        e(433, 0x0020, 0x0016, "IS", "Interval Number"),
        e(434, 0x0020, 0x0017, "IS", "Time Slot Number"),
        e(435, 0x0020, 0x0018, "IS", "Angle Number"),
        e(436, 0x0020, 0x0020, "CS", "Patient Orientation"),
        e(440, 0x0020, 0x0032, "DS", "Image Position (Patient)"),
        e(441, 0x0020, 0x0037, "DS", "Image Orientation (Patient)"),
        e(442, 0x0020, 0x0052, "UI", "Frame of Reference UID"),
        e(443, 0x0020, 0x0060, "CS", "Laterality"),
        e(444, 0x0020, 0x0100, "IS", "Temporal Position Identifier"),
        e(445, 0x0020, 0x0105, "IS", "Number of Temporal Positions"),
        e(446, 0x0020, 0x0110, "DS", "Temporal Resolution"),
        e(450, 0x0020, 0x1040, "LO", "Position Reference Indicator"),
        e(451, 0x0020, 0x1041, "DS", "Slice Location"),
        e(452, 0x0020, 0x1070, "IS", "Other Study Numbers"),
        e(453, 0x0020, 0x1200, "IS", "Number of Patient Related Studies"),
        e(454, 0x0020, 0x1202, "IS", "Number of Patient Related Series"),
        e(455, 0x0020, 0x1204, "IS", "Number of Patient Related Instances"),
        e(456, 0x0020, 0x1206, "IS", "Number of Study Related Series"),
        e(457, 0x0020, 0x1208, "IS", "Number of Study Related Instances"),
        e(458, 0x0020, 0x1209, "IS", "Number of Series Related Instances"),
        e(459, 0x0020, 0x4000, "LT", "Image Comments"),
        e(461, 0x0028, 0x0002, "US", "Samples per Pixel"),
        e(462, 0x0028, 0x0004, "CS", "Photometric Interpretation"),
        e(463, 0x0028, 0x0006, "US", "Planar Configuration"),
        e(464, 0x0028, 0x0008, "IS", "Number of Frames"),
        e(465, 0x0028, 0x0009, "AT", "Frame Increment Pointer"),
        e(466, 0x0028, 0x0010, "US", "Rows"),
        e(467, 0x0028, 0x0011, "US", "Columns"),
        e(470, 0x0028, 0x0030, "DS", "Pixel Spacing"),
        e(471, 0x0028, 0x0031, "DS", "Zoom Factor"),
        e(472, 0x0028, 0x0032, "DS", "Zoom Center"),
        e(473, 0x0028, 0x0034, "IS", "Pixel Aspect Ratio"),
        e(474, 0x0028, 0x0051, "CS", "Corrected Image"),
        e(475, 0x0028, 0x0100, "US", "Bits Allocated"),
        e(476, 0x0028, 0x0101, "US", "Bits Stored"),
        e(477, 0x0028, 0x0102, "US", "High Bit"),
        e(478, 0x0028, 0x0103, "US", "Pixel Representation"),
        e(479, 0x0028, 0x0106, "US_SS", "Smallest Image Pixel Value"),
        e(480, 0x0028, 0x0107, "US_SS", "Largest Image Pixel Value"),
        e(481, 0x0028, 0x0108, "US", "Smallest Pixel Value in Series"),
        e(482, 0x0028, 0x0109, "US", "Largest Pixel Value in Series"),
        e(487, 0x0028, 0x1050, "DS", "Window Center"),
        e(488, 0x0028, 0x1051, "DS", "Window Width"),
        e(489, 0x0028, 0x1052, "DS", "Rescale Intercept"),
        e(490, 0x0028, 0x1053, "DS", "Rescale Slope"),
        e(491, 0x0028, 0x1054, "LO", "Rescale Type"),
        e(492, 0x0028, 0x1055, "LO", "Window Center & Width Explanation"),
        e(493, 0x0028, 0x1090, "CS", "Recommended Viewing Mode"),
        e(494, 0x0028, 0x1101, "US", "Red Palette Color Lookup Table Descriptor"),
        e(495, 0x0028, 0x1102, "US", "Green Palette Color Lookup Table Descriptor"),
        e(496, 0x0028, 0x1103, "US", "Blue Palette Color Lookup Table Descriptor"),
        e(497, 0x0028, 0x1199, "UI", "Palette Color Lookup Table UID"),
        e(498, 0x0028, 0x1201, "OW", "Red Palette Color Lookup Table Data"),
        e(499, 0x0028, 0x1202, "OW", "Green Palette Color Lookup Table Data"),
        e(500, 0x0028, 0x1203, "OW", "Blue Palette Color Lookup Table Data"),
        e(501, 0x0028, 0x1221, "OW", "Segmented Red Palette Color Lookup Table Data"),
        e(502, 0x0028, 0x1222, "OW", "Segmented Green Palette Color Lookup Table Data"),
        e(503, 0x0028, 0x1223, "OW", "Segmented Blue Palette Color Lookup Table Data"),
        e(504, 0x0028, 0x2110, "CS", "Lossy Image Compression"),
        e(541, 0x0032, 0x1033, "LO", "Requesting Service"),
        e(582, 0x0040, 0x0009, "SH", "Scheduled Procedure Step ID"),
        e(589, 0x0040, 0x1001, "SH", "Requested Procedure ID"),
        e(699, 0x0088, 0x0200, "SQ", "Icon Image Sequence"),
        e(725, 0x2010, 0x0500, "SQ", "Referenced Film Session Sequence"),
        e(726, 0x2010, 0x0510, "SQ", "Referenced Image Box Sequence"),
        e(727, 0x2010, 0x0520, "SQ", "Referenced Basic Annotation Box Sequence"),
        e(729, 0x2020, 0x0010, "US", "Image Box Position"),
        e(730, 0x2020, 0x0020, "CS", "Polarity"),
        e(731, 0x2020, 0x0030, "DS", "Requested Image Size"),
        e(732, 0x2020, 0x0110, "SQ", "Basic Grayscale Image Sequence"),
        e(733, 0x2020, 0x0111, "SQ", "Basic Color Image Sequence"),
        e(1184, 0x7FE0, 0x0010, "OW", "Pixel Data"),
        e(1206, 0x0040, 0x0253, "SH", "Performed Procedure Step ID"),
        e(1207, 0x0040, 0x0254, "LO", "Performed Procedure Step Description"),
        e(1240, 0x2050, 0x0020, "CS", "Presentation LUT Shape"),
        e(1263, 0x0018, 0x1191, "CS", "Anode Target Material"),
        e(1264, 0x0018, 0x11A0, "DS", "Body Part Thickness"),
        e(1265, 0x0018, 0x11A2, "DS", "Compression Force"),
        e(1301, 0x0018, 0x7050, "CS", "Filter Material"),
        e(1308, 0x0020, 0x0062, "CS", "Image Laterality"),
        e(1377, 0x0018, 0x1622, "US", "Shutter Presentation Value"),
        e(1381, 0x0070, 0x0001, "SQ", "Graphic Annotation Sequence"),
        e(1382, 0x0070, 0x0002, "CS", "Graphic Layer"),
        e(1383, 0x0070, 0x0003, "CS", "Bounding Box Annotation Units"),
        e(1384, 0x0070, 0x0004, "CS", "Anchor Point Annotation Units"),
        e(1385, 0x0070, 0x0005, "CS", "Graphic Annotation Units"),
        e(1386, 0x0070, 0x0006, "ST", "Unformatted Text Value"),
        e(1387, 0x0070, 0x0008, "SQ", "Text Object Sequence"),
        e(1388, 0x0070, 0x0009, "SQ", "Graphic Object Sequence"),
        e(1389, 0x0070, 0x0010, "FL", "Bounding Box Top Left Hand Corner"),
        e(1390, 0x0070, 0x0011, "FL", "Bounding Box Bottom Right Hand Corner"),
        e(1391, 0x0070, 0x0014, "FL", "Anchor Point"),
        e(1392, 0x0070, 0x0015, "CS", "Anchor Point Visibility"),
        e(1393, 0x0070, 0x0020, "US", "Graphic Dimensions"),
        e(1394, 0x0070, 0x0021, "US", "Number of Graphic Points"),
        e(1395, 0x0070, 0x0022, "FL", "Graphic Data"),
        e(1396, 0x0070, 0x0023, "CS", "Graphic Type"),
        e(1397, 0x0070, 0x0024, "CS", "Graphic Filled"),
        e(1398, 0x0070, 0x0041, "CS", "Image Horizontal Flip"),
        e(1399, 0x0070, 0x0060, "SQ", "Graphic Layer Sequence"),
        e(1400, 0x0070, 0x0062, "IS", "Graphic Layer Order"),
        e(1401, 0x0070, 0x0066, "US", "Graphic Layer Recommended Display Grayscale Value"),
        e(1402, 0x0070, 0x0068, "LO", "Graphic Layer Description"),
        e(1403, 0x0070, 0x0080, "CS", "Content Label"),
        e(1404, 0x0070, 0x0081, "LO", "Content Description"),
        e(1405, 0x0070, 0x0082, "DA", "Presentation Creation Date"),
        e(1406, 0x0070, 0x0083, "TM", "Presentation Creation Time"),
        e(1407, 0x0070, 0x0084, "PN", "Content Creator's Name"),
        e(1408, 0x0028, 0x3110, "SQ", "Softcopy VOI LUT Sequence"),
        e(1410, 0x0070, 0x0042, "US", "Image Rotation"),
        e(1411, 0x0070, 0x0052, "SL", "Displayed Area Top Left Hand Corner"),
        e(1412, 0x0070, 0x0053, "SL", "Displayed Area Bottom Right Hand Corner"),
        e(1413, 0x0070, 0x005A, "SQ", "Displayed Area Selection Sequence"),
        e(1415, 0x0070, 0x0100, "CS", "Presentation Size Mode"),
        e(1416, 0x0070, 0x0101, "DS", "Presentation Pixel Spacing"),
        e(1417, 0x0070, 0x0102, "IS", "Presentation Pixel Aspect Ratio"),
        e(1418, 0x0070, 0x0103, "FL", "Presentation Pixel Magnification Ratio"),
        e(1419, 0x0040, 0x2016, "LO", "Placer Order Number / Imaging Service Request"),
        e(5000, 0x0008, 0x1010, "SH", "Station Name"),
        e(5001, 0x0008, 0x2218, "SQ", "Anatomic Region Sequence"),
        e(5002, 0x0018, 0x1200, "DA", "Date Of Last Calibration"),
        e(5003, 0x0018, 0x1201, "TM", "Time Of Last Calibration"),
        e(5004, 0x0028, 0x3000, "SQ", "Modality LUT Sequence"),
        e(5005, 0x0028, 0x3002, "US", "LUT Descriptor"),
        e(5006, 0x0028, 0x3006, "US", "LUT Data"),
        e(5007, 0x0028, 0x3010, "SQ", "VOI LUT Sequence"),
        e(5008, 0x0040, 0x0244, "DA", "Performed Procedure Step Start Date"),
        e(5009, 0x0040, 0x0245, "TM", "Performed Procedure Step Start Time"),
        e(5010, 0x0040, 0x0275, "SQ", "Request Attributes Sequence"),
        e(5011, 0x0040, 0xA730, "SQ", "Content Sequence"),
        e(5012, 0x2000, 0x0010, "IS", "Number of Copies"),
        e(5013, 0x2000, 0x001E, "SQ", "Printer Configuration"),
        e(5014, 0x2000, 0x0020, "CS", "Print Priority"),
        e(5015, 0x2000, 0x0030, "CS", "Medium Type"),
        e(5016, 0x2000, 0x0040, "CS", "Film Destination"),
        e(5017, 0x2000, 0x0050, "LO", "Film Session Label"),
        e(5018, 0x2000, 0x0060, "IS", "Memory Allocation"),
        e(5019, 0x2000, 0x0062, "CS", "Color Image Printing Flag"),
        e(5020, 0x2000, 0x0063, "CS", "Collation Flag"),
        e(5021, 0x2000, 0x0065, "CS", "Annotation Flag"),
        e(5022, 0x2000, 0x0067, "CS", "Image Overlay Flag"),
        e(5023, 0x2000, 0x0069, "CS", "Presentation LUT Flag"),
        e(5024, 0x2000, 0x006A, "CS", "Image Box Presentation LUT Flag"),
        e(5025, 0x2000, 0x0500, "SQ", "Referenced Film Box Sequence"),
        e(5026, 0x2000, 0x0510, "SQ", "Referenced Stored Print Sequence"),
        e(5027, 0x2010, 0x0010, "ST", "Image Display Format"),
        e(5028, 0x2010, 0x0030, "CS", "Annotation Display Format ID"),
        e(5029, 0x2010, 0x0040, "CS", "Film Orientation"),
        e(5030, 0x2010, 0x0050, "CS", "Film Size"),
        e(5031, 0x2010, 0x0060, "CS", "Magnification Type"),
        e(5032, 0x2010, 0x0080, "CS", "Smoothing Type"),
        e(5033, 0x2010, 0x0100, "CS", "Border Density"),
        e(5034, 0x2010, 0x0110, "CS", "Empty Image Density"),
        e(5035, 0x2010, 0x0120, "US", "Minimum Density"),
        e(5036, 0x2010, 0x0130, "US", "Maximum Density"),
        e(5037, 0x2010, 0x0140, "CS", "Trim"),
        e(5038, 0x2010, 0x0150, "ST", "Configuration Information"),
        e(5039, 0x2010, 0x015E, "US", "Illumination"),
        e(5040, 0x2010, 0x0160, "US", "Reflected Ambient Light"),
        e(5041, 0x2020, 0x0040, "CS", "Requested Decimate/Crop Behavior"),
        e(5042, 0x2020, 0x0050, "CS", "Requested Resolution ID"),
        e(5043, 0x2020, 0x0130, "SQ", "Referenced Image Overlay Box"),
        e(5044, 0x2030, 0x0010, "US", "Annotation Position"),
        e(5045, 0x2030, 0x0020, "LO", "Text String"),
        e(5046, 0x2050, 0x0010, "SQ", "Presentation LUT Sequence"),
        e(5047, 0x2050, 0x0500, "SQ", "Referenced Presentation LUT"),
        e(5048, 0x2100, 0x0020, "CS", "Execution Status"),
        e(5049, 0x2100, 0x0030, "CS", "Execution Status Info"),
        e(5050, 0x2100, 0x0040, "DA", "Creation Date"),
        e(5051, 0x2100, 0x0050, "TM", "Creation Time"),
        e(5052, 0x2100, 0x0070, "AE", "Originator"),
        e(5053, 0x2100, 0x0160, "SH", "Owner ID"),
        e(5054, 0x2110, 0x0010, "CS", "Printer Status"),
        e(5055, 0x2110, 0x0020, "CS", "Printer Status Info"),
        e(5056, 0x2110, 0x0030, "LO", "Printer Name"),
        e(5057, 0x2130, 0x00A0, "SQ", "Proposed Study Sequence"),
        e(5058, 0x2130, 0x00C0, "SQ", "Original Image Sequence"),
    };

    static {
        for (int i = 0; i < TABLE.length; i++) {
            Object[] row = TABLE[i];
            int index = ((Integer) row[0]).intValue();
            int group = ((Integer) row[1]).intValue();
            int element = ((Integer) row[2]).intValue();
            DDictEntry entry = new DDictEntry(group, element, typeCodeOf((String) row[3]), (String) row[4], null);
            ENTRIES.put(new Integer(index), entry);
            Long key = new Long(((long) group << 16) | element);
            if (!BY_TAG.containsKey(key)) {
                BY_TAG.put(key, new Integer(index));
            }
        }
    }

    private DDict() {
    }

    private static Object[] e(int index, int group, int element, String vr, String description) {
        return new Object[] { new Integer(index), new Integer(group), new Integer(element), vr, description };
    }

    static int typeCodeOf(String vr) {
        for (int i = 1; i < VR_NAMES.length; i++) {
            if (vr.equals(VR_NAMES[i])) {
                return i;
            }
        }
        return 0;
    }

    /** The two-letter VR for a type code, or null for 0 and unknown codes. */
    public static String getVRName(int typeCode) {
        return typeCode > 0 && typeCode < VR_NAMES.length ? VR_NAMES[typeCode] : null;
    }

    /** The entry for an index, or null. */
    public static DDictEntry getEntry(int dname) {
        return (DDictEntry) ENTRIES.get(new Integer(dname));
    }

    private static DDictEntry entry(int dname) {
        DDictEntry entry = getEntry(dname);
        if (entry == null) {
            throw new IllegalArgumentException("Unknown DDict index: " + dname);
        }
        return entry;
    }

    public static String getDescription(int dname) {
        DDictEntry entry = getEntry(dname);
        return entry == null ? null : entry.getDescription();
    }

    public static int getGroup(int dname) {
        return entry(dname).getGroup();
    }

    public static int getElement(int dname) {
        return entry(dname).getElement();
    }

    public static int getTypeCode(int dname) {
        DDictEntry entry = getEntry(dname);
        return entry == null ? 0 : entry.getTypeCode();
    }

    /** The VR type code of a tag, 0 when the tag is not in the dictionary (e.g. private tags). */
    public static int getTypeCode(int group, int element) {
        int dname = lookupDDict(group, element);
        return dname == UNKNOWN ? 0 : getTypeCode(dname);
    }

    /** The two-letter VR of the entry with this index, or null. */
    public static String getTypeCodeName(int dname) {
        return getVRName(getTypeCode(dname));
    }

    /** The index of a tag, or UNKNOWN (-1). */
    public static int lookupDDict(int group, int element) {
        Integer index = (Integer) BY_TAG.get(new Long(((long) group << 16) | element));
        return index == null ? UNKNOWN : index.intValue();
    }

    /** The VR of a tag from the dictionary, or null when the tag is not in it; US or SS is encoded as US. */
    static String getVR(int group, int element) {
        int dname = lookupDDict(group, element);
        String vr = dname == UNKNOWN ? null : getTypeCodeName(dname);
        return "US_SS".equals(vr) ? "US" : vr;
    }
}
