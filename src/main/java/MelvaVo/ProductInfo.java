package MelvaVo;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds the product's version and general information, along
 * with the command names used by the viewer's actions. General version
 * fields are denoted by [GV] and command action fields by [CA].
 */
public final class ProductInfo
{

	/**
	 * company name. [GV]
	 */
	public static final String COMPANY_NAME = "Northwind";
	/**
	 * company full name. [GV]
	 */
	public static final String COMPANY_FULL_NAME = "Northwind Imaging Group";
	/**
	 * company url. [GV]
	 */
	public static final String COMPANY_URL = "http://www.northwind.example";

	/**
	 * application name. [GV]
	 */
	private static final String APP_NAME = "MelvaVo";
	/**
	 * product name. [GV]
	 */
	public static final String PRODUCT_NAME = APP_NAME + " Workstation";

	/**
	 * prefix of the names of the viewer's own data model properties.
	 */
	public static final String PROPERTY_PREFIX = APP_NAME;

	/**
	 * path to icons directory. [GV]
	 */
	public static final String ICON_PATH = "/Viewer/Gui/Icons/";
	/**
	 * path to images directory. [GV]
	 */
	public static final String IMAGE_PATH = "/Viewer/Images/";

	/**
	 * 'ok' label. [GV]
	 */
	public static final String OK_LABEL = "Ok";
	/**
	 * 'cancel' label. [GV]
	 */
	public static final String CANCEL_LABEL = "Cancel";
	/**
	 * 'apply' label. [GV]
	 */
	public static final String APPLY_LABEL = "Apply";
	/**
	 * 'yes' label. [GV]
	 */
	public static final String YES_LABEL = "Yes";
	/**
	 * 'no' label. [GV]
	 */
	public static final String NO_LABEL = "No";

	/**
	 * Connect Server command. [GV]
	 */
	public static final String CONNECT_SERVER_COMMAND = "CONNECT-SERVER";
	/**
	 * Open file command. [GV]
	 */
	public static final String OPEN_FILE_COMMAND = "OPEN-FILE";
	/**
	 * Open study command. [GV]
	 */
	public static final String OPEN_STUDY_COMMAND = "OPEN-STUDY";
	/**
	 * Close study command. [GV]
	 */
	public static final String CLOSE_STUDY_COMMAND = "CLOSE-STUDY";
	/**
	 * Close all command. [GV]
	 */
	public static final String CLOSE_ALL_COMMAND = "CLOSE-ALL";
	/**
	 * Fast stack command. [GV]
	 */
	public static final String FAST_STACK_COMMAND = "FAST_STACK";
	/**
	 * Stack command. [GV]
	 */
	public static final String STACK_COMMAND = "STACK";
	/**
	 * Window\Level command. [GV]
	 */
	public static final String WINDOW_LEVEL_COMMAND = "WINDOW-LEVEL";
	/**
	 * Window\Level presets command. [GV]
	 */
	public static final String WINDOW_LEVEL_PRESETS_COMMAND = "WINDOW-LEVEL-PRESETS";
	/**
	 * Pan command. [GV]
	 */
	public static final String PAN_COMMAND = "PAN";
	/**
	 * Zoom command [GV]
	 */
	public static final String ZOOM_COMMAND = "ZOOM";
	/**
	 * Zoom presets command. [GV]
	 */
	public static final String ZOOM_PRESETS_COMMAND = "ZOOM-PRESETS";
	/**
	 * Reset image command. [GV]
	 */
	public static final String RESET_IMAGE_COMMAND = "RESET-IMAGE";
	/**
	 * Text overlay command. [GV]
	 */
	public static final String TEXT_OVERLAY_COMMAND = "TEXT-OVERLAY";
	/**
	 * Shutter command. [GV]
	 */
	public static final String SHUTTER_COMMAND = "SHUTTER";
	/**
	 * Ruler toggle command. [GV]
	 */
	public static final String SCALE_RULER_TOGGLE_COMMAND = "SCALE-RULER-TOGGLE";
	/**
	 * Series layout command. [GV]
	 */
	public static final String SERIES_LAYOUT_COMMAND = "SERIES-LAYOUT";
	/**
	 * Image layout command. [GV]
	 */
	public static final String IMAGE_LAYOUT_COMMAND = "IMAGE-LAYOUT";
	/**
	 * Change series layout command. [GV]
	 */
	public static final String CHANGE_SERIES_LAYOUT_COMMAND = "CHANGE-SERIES-LAYOUT";
	/**
	 * Change image layout command. [GV]
	 */
	public static final String CHANGE_IMAGE_LAYOUT_COMMAND = "CHANGE-IMAGE-LAYOUT";
	/**
	 * Rotate and flip command. [GV]
	 */
	public static final String ROTATE_FLIP_COMMAND = "ROTATE-FLIP";
	/**
	 * Flip horizontal command. [GV]
	 */
	public static final String FLIP_HORIZONTAL_COMMAND = "FLIP-HORIZONTAL";
	/**
	 * Flip vertical command. [GV]
	 */
	public static final String FLIP_VERTICAL_COMMAND = "FLIP-VERTICAL";
	/**
	 * Rotate left 90 command. [GV]
	 */
	public static final String ROTATE_LEFT_90_COMMAND = "ROTATE-LEFT-90";
	/**
	 * Rotate right 90 command. [GV]
	 */
	public static final String ROTATE_RIGHT_90_COMMAND = "ROTATE-RIGHT-90";
	/**
	 * Cine command. [GV]
	 */
	public static final String CINE_COMMAND = "CINE";
	/**
	 * Image scroller command. [GV]
	 */
	public static final String IMAGE_SCROLLER_COMMAND = "IMAGE-SCROLLER";
	/**
	 * Invert command. [GV]
	 */
	public static final String INVERT_COMMAND = "INVERT";
	/**
	 * About command. [GV]
	 */
	public static final String ABOUT_COMMAND = "ABOUT";
	/**
	 * User guide command. [GV]
	 */
	public static final String USER_GUIDE_COMMAND = "USER_GUIDE";
	/**
	 * Quick ref command. [GV]
	 */
	public static final String QUICK_REF_COMMAND = "QUICK_REF";

	/**
	 * Exit command. [GV]
	 */
	public static final String EXIT_COMMAND = "EXIT";
	/**
	 * Toolbar toggle command. [GV]
	 */
	public static final String TOOLBAR_TOGGLE_COMMAND = "TOOLBAR-TOGGLE";
	/**
	 * Statusbar toggle command. [GV]
	 */
	public static final String STATUSBAR_TOGGLE_COMMAND = "STATUSBAR-TOGGLE";

	/**
	 * Toolbar north command. [GV]
	 */
	public static final String TOOLBAR_NORTH_COMMAND = "TOOLBAR-NORTH";
	/**
	 * Toolbar south command. [GV]
	 */
	public static final String TOOLBAR_SOUTH_COMMAND = "TOOLBAR-SOUTH";
	/**
	 * Toolbar west command. [GV]
	 */
	public static final String TOOLBAR_WEST_COMMAND = "TOOLBAR-WEST";
	/**
	 * Toolbar east command. [GV]
	 */
	public static final String TOOLBAR_EAST_COMMAND = "TOOLBAR-EAST";

	/**
	 * Thumbnail north command. [GV]
	 */
	public static final String THUMBNAILVIEW_NORTH_COMMAND = "THUMBNAILVIEW-NORTH";
	/**
	 * Thumbnail south command. [GV]
	 */
	public static final String THUMBNAILVIEW_SOUTH_COMMAND = "THUMBNAILVIEW-SOUTH";
	/**
	 * Thumbnail west command. [GV]
	 */
	public static final String THUMBNAILVIEW_WEST_COMMAND = "THUMBNAILVIEW-WEST";
	/**
	 * Thumbnail east command. [GV]
	 */
	public static final String THUMBNAILVIEW_EAST_COMMAND = "THUMBNAILVIEW-EAST";

	/**
	 * Thumbnail dialog command. [GV]
	 */
	public static final String THUMBNAIL_DIALOG_COMMAND = "THUMBNAIL-DIALOG";
	/**
	 * Multi monitor utility dialog command. [GV]
	 */
	public static final String MULTI_MONITOR_UTIL_DIALOG_COMMAND = "MULTI-MONITOR-UTIL-DIALOG";

	/**
	 * Memory status dialog command. [GV]
	 */
	public static final String MEMORY_STATUS_COMMAND = "MEMORY-STATUS";

	/**
	 * TC Tool command. [GV]
	 */
	public static final String TC_TOOL_COMMAND = "TC-TOOL";

	/**
	 * User preferences command. [GV]
	 */
	public static final String USER_PREFERENCES_COMMAND = "USER-PREFERENCES";
	/**
	 * Manage profiles command. [GV]
	 */
	public static final String MANAGE_PROFILES_COMMAND = "MANAGE-PROFILES";

	/**
	 * Error message list command. [GV]
	 */
	public static final String ERROR_MESSAGE_LIST_COMMAND = "ERROR-MESSAGE-LIST";

	/**
	 * Display dataset command. [GV]
	 */
	public static final String DISPLAY_DATASET_COMMAND = "DISPLAY-DATASET";

	/**
	 * Drag and drop command. [GV]
	 */
	public static final String DRAG_AND_DROP_COMMAND = "DRAG-AND-DROP";

	/**
	 * Print viewing area command. [GV]
	 */
	public static final String PRINT_VIEWING_AREA_COMMAND = "PRINT-VIEWING-AREA";
	/**
	 * Print selected image command. [GV]
	 */
	public static final String PRINT_SELECTED_IMAGE_COMMAND = "PRINT-SELECTED-IMAGE";
	/**
	 * Image quality indicator command. [GV]
	 */
	public static final String IMAGE_QUALITY_INDICATOR_COMMAND = "IMAGE-QUALITY-INDICATOR";
	/**
	 * Header info command. [GV]
	 */
	public static final String HEADER_INFO_COMMAND = "HEADER-INFO";

	/**
	 * User preferences xml command. [GV]
	 */
	public static final String USER_PREFERENCES_XML_COMMAND = "USER-PREFERENCES-XML";
	/**
	 * User preferences editor command. [GV]
	 */
	public static final String USER_PREFERENCES_EDITOR_COMMAND = "USER-PREFERENCES-EDITOR";

	/**
	 * Release notes command. [GV]
	 */
	public static final String RELEASE_NOTES_COMMAND = "RELEASE-NOTES";

	/**
	 * Linear measurement tool name. [GV]
	 */
	public static final String LINEAR_MEASUREMENT_TOOL_NAME = "Linear Measurement Tool";
	/**
	 * Ellipse measurement tool name. [GV]
	 */
	public static final String ELLIPSE_MEASUREMENT_TOOL_NAME = "Ellipse Measurement Tool";
	/**
	 * Simple angle measurement tool name. [GV]
	 */
	public static final String SIMPLE_ANGLE_MEASUREMENT_TOOL_NAME = "Simple Angle Measurement Tool";
	/**
	 * Cobb angle measurement tool name. [GV]
	 */
	public static final String COBB_ANGLE_MEASUREMENT_TOOL_NAME = "Cobb Angle Measurement Tool";
	/**
	 * Orthogonal measurement tool name. [GV]
	 */
	public static final String ORTHOGONAL_MEASUREMENT_TOOL_NAME = "Orthogonal Measurement Tool";

	/**
	 * Calibrate measurement command. [GV]
	 */
	public static final String CALIBRATE_MEASUREMENT_COMMAND = "CALIBRATE-MEASUREMENT";

	/**
	 * Clear measurement command. [GV]
	 */
	public static final String CLEAR_MEASUREMENT_COMMAND = "CLEAR-MEASUREMENT";

	/**
	 * Clear annotation command. [GV]
	 */
	public static final String CLEAR_ANNOTATION_COMMAND = "CLEAR-ANNOTATION";

	/**
	 * Compression level lossless series status command. [GV]
	 */
	public static final String COMPRESSION_RATIO_LOSSLESS_SERIES_COMMAND = "COMPRESSION-RATIO-LOSSLESS-SERIES";
	/**
	 * Compression level lossless status command. [GV]
	 */
	public static final String COMPRESSION_RATIO_LOSSLESS_COMMAND = "COMPRESSION-RATIO-LOSSLESS";
	/**
	 * Compression level status command. [GV]
	 */
	public static final String COMPRESSION_RATIO_LEVEL_COMMAND = "COMPRESSION-RATIO-LEVEL";

	/**
	 * Jpeg export command. [GV]
	 */
	public static final String JPEG_EXPORT_COMMAND = "JPEG-EXPORT";
	/**
	 * Jpeg export as command. [GV]
	 */
	public static final String JPEG_EXPORT_AS_COMMAND = "JPEG-EXPORT-AS";

	/**
	 * Reference lines command. [GV]
	 */
	public static final String REFERENCE_LINES_COMMAND = "REFERENCE-LINES";

	/**
	 * 3D cursor command. [GV]
	 */
	public static final String CURSOR_3D_COMMAND = "3D-CURSOR";

	/**
	 * Linked stacking command. [GV]
	 */
	public static final String LINKED_STACKING_COMMAND = "LINKED-STACKING";
	/**
	 * Auto linked stacking command. [GV]
	 */
	public static final String AUTO_LINKED_STACKING_COMMAND = "AUTO-LINKED-STACKING";

	/**
	 * Select command. [GV]
	 */
	public static final String SELECT_COMMAND = "SELECT";

	/**
	 * Check for updates command. [GV]
	 */
	public static final String CHECK_FOR_UPDATE_COMMAND = "CHECK-FOR-UPDATE";

	/**
	 * Edit Bookmarks command. [GV]
	 */
	public static final String EDIT_BOOKMARKS_COMMAND = "EDIT-BOOKMARKS";

	/**
	 * Report Viewer command. [GV]
	 */
	public static final String REPORT_VIEWER_COMMAND = "REPORT-VIEWER";
	/**
	 * Report export command. [GV]
	 */
	public static final String REPORT_EXPORT_COMMAND = "REPORT-EXPORT";

	/**
	 * Search command. [GV]
	 */
	public static final String SEARCH_COMMAND = "SEARCH";

	/**
	 * Drag and swap command. [GV]
	 */
	public static final String DRAG_AND_SWAP_COMMAND = "DRAG-AND-SWAP";

	/**
	 * Thumbnail view command. [GV]
	 */
	public static final String THUMBNAIL_VIEW_COMMAND = "THUMBNAIL-VIEW";
	/**
	 * Thumbnail view toggle command. [GV]
	 */
	public static final String THUMBNAIL_VIEW_TOGGLE_COMMAND = "THUMBNAIL-VIEW-TOGGLE";
	/**
	 * Select thumbnail study command. [GV]
	 */
	public static final String SELECT_THUMBNAIL_STUDY_COMMAND = "SELECT-THUMBNAIL-STUDY";
	/**
	 * Launch external viewer command. [GV]
	 */
	public static final String LAUNCH_EXTERNAL_VIEWER_COMMAND = "LAUNCH-EXTERNAL-VIEWER";
	/**
	 * Launch external viewer button command. [GV]
	 */
	public static final String LAUNCH_EXTERNAL_VIEWER_BUTTON_COMMAND = "LAUNCH-EXTERNAL-VIEWER-BUTTON";
	/**
	 * New window command. [GV]
	 */
	public static final String NEW_WINDOW_COMMAND = "NEW-WINDOW";
	/**
	 * New session command. [GV]
	 */
	public static final String NEW_SESSION_COMMAND = "NEW-SESSION";

	/**
	 * Switch user command. [GV]
	 */
	public static final String SWITCH_USERS_COMMAND = "SWITCH-USERS";

	/**
	 * Close window command. [GV]
	 */
	public static final String CLOSE_WINDOW_COMMAND = "CLOSE-WINDOW";
	/**
	 * Advanced layout command. [GV]
	 */
	public static final String ADVANCED_LAYOUT_COMMAND = "ADVANCED-LAYOUT";
	
	/**
	 * Capture layout protocol command. [GV]
	 */
	public static final String CAPTURE_LAYOUT_PROTOCOL_COMMAND = "CAPTURE_LAYOUT_PROTOCOL";
	
	/**
	 * Edit layout protocol command. [GV]
	 */
	public static final String EDIT_LAYOUT_PROTOCOL_COMMAND = "EDIT_LAYOUT_PROTOCOL";

	/**
	 * Text annotation command. [GV]
	 */
	public static final String TEXT_ANNOTATION_COMMAND = "TEXT-ANNOTATION";

	/**
	 * Arrow annotation command. [GV]
	 */
	public static final String ARROW_ANNOTATION_COMMAND = "ARROW-ANNOTATION";

	/**
	 * Series text annotation command. [GV]
	 */
	public static final String SERIES_TEXT_ANNOTATION_COMMAND = "SERIES-TEXT-ANNOTATION";

	/**
	 * Spine labeling annotation command. [GV]
	 */
	public static final String SPINE_LABELING_ANNOTATION_COMMAND = "SPINE-LABELING-ANNOTATION";

	/**
	 * Reference annotation command. [GV]
	 */
	public static final String REFERENCE_ANNOTATION_COMMAND = "REFERENCE-ANNOTATION";

	/**
	 * Orthogonal MPR command. [GV]
	 */
	public static final String ORTHOGONAL_MPR_COMMAND = "ORTHOGONAL-MPR";

	/**
	 * View 3D command. [GV]
	 */
	public static final String VIEW_3D_COMMAND = "VIEW-3D";

	/**
	 * Add key image command. [GV]
	 */
	public static final String ADD_KEY_IMAGE_COMMAND = "ADD-KEY-IMAGE";

	/**
	 * Remove key image command. [GV]
	 */
	public static final String REMOVE_KEY_IMAGE_COMMAND = "REMOVE-KEY-IMAGE";
	/**
	 * Remove all key images command. [GV]
	 */
	public static final String REMOVE_ALL_KEY_IMAGES_COMMAND = "REMOVE-ALL-KEY-IMAGES";

	/**
	 * Key image frame command. [GV]
	 */
	public static final String KEY_IMAGE_FRAME_COMMAND = "KEY-IMAGE-FRAME";

	/**
	 * Send key image to pacs command. [GV]
	 */
	public static final String SEND_KEY_IMAGE_TO_PACS_COMMAND = "SEND-KEY-IMAGE-TO-PACS";

	/**
	 * Add teaching case image command. [GV]
	 */
	public static final String ADD_TEACHING_CASE_IMAGE_COMMAND = "ADD_TEACHING_CASE_IMAGE";
	/**
	 * Add teaching case series command. [GV]
	 */
	public static final String ADD_TEACHING_CASE_SERIES_COMMAND = "ADD_TEACHING_CASE_SERIES";
	/**
	 * Remove teaching case image command. [GV]
	 */
	public static final String REMOVE_TEACHING_CASE_IMAGE_COMMAND = "REMOVE_TEACHING_CASE_IMAGE";
	/**
	 * Remove all teaching case images command. [GV]
	 */
	public static final String REMOVE_ALL_TEACHING_CASE_IMAGES_COMMAND = "REMOVE_ALL_TEACHING_CASE_IMAGES";
	/**
	 * Send teaching case to pacs command. [GV]
	 */
	public static final String SEND_TEACHING_CASE_TO_PACS_COMMAND = "SEND_TEACHING_CASE_TO_PACS";

	/**
	 * Teaching case editor frame command. [GV]
	 */
	public static final String TEACHING_CASE_EDITOR_FRAME_COMMAND = "TEACHING_CASE_EDITOR_FRAME";

	/**
	 * Edit teaching file case command [GV]
	 */
	public static final String EDIT_TEACHING_FILE_CASE_COMMAND = "EDIT-TEACHING-FILE-CASE";

	/**
	 * Clear teaching case command. [GV]
	 */
	public static final String CLEAR_TEACHING_CASE_COMMAND = "CLEAR_TEACHING_CASE";

	/**
	 * Create teaching collection command. [GV]
	 */
	public static final String CREATE_TEACHING_COLLECTION_COMMAND = "CREATE_TEACHING_COLLECTION";

	/**
	 * Toggle teaching case details command. [GV]
	 */
	public static final String TOGGLE_CASE_DETAILS_COMMAND = "TOGGLE_CASE_DETAILS";

	/**
	 * Burn study cd command. [GV]
	 */
	public static final String BURN_STUDY_CD_COMMAND = "BURN-STUDY-CD";
	/**
	 * Burn series cd command. [GV]
	 */
	public static final String BURN_SERIES_CD_COMMAND = "BURN-SERIES-CD";

	/**
	 * Export series command. [GV]
	 */
	public static final String EXPORT_SERIES_COMMAND = "EXPORT-SERIES";
	/**
	 * Export studies command. [GV]
	 */
	public static final String EXPORT_STUDIES_COMMAND = "EXPORT-STUDIES";
	/**
	 * Export series with viewer command. [GV]
	 */
	public static final String EXPORT_SERIES_WITH_VIEWER_COMMAND = "EXPORT-SERIES_WITH_VIEWER";
	/**
	 * Export studies with viewer command. [GV]
	 */
	public static final String EXPORT_STUDIES_WITH_VIEWER_COMMAND = "EXPORT-STUDIES_WITH_VIEWER";

	/**
	 * Print to film command. [GV]
	 */
	public static final String PRINT_TO_FILM_COMMAND = "PRINT-TO-FILM";

	/**
	 * Auto-login command. [GV]
	 */
	public static final String AUTO_LOGIN_COMMAND = "AUTO-LOGIN";

	/**
	 * Copyright notice. [GV]
	 */
	public static final String COPYRIGHT_NOTICE = "Copyright @ 2002-" + getCurrentYear()
			+ ", " + COMPANY_FULL_NAME + " Limited";

	/**
	 * Send key image to RIS command. [CA]
	 */
	public static final String SEND_KEY_IMAGE_TO_RIS_COMMAND = "SEND-KEY-IMAGE-TO-RIS";

	/**
	 * Queue manager command. [CA]
	 */
	public static final String QUEUE_MANAGER_COMMAND = "QUEUE-MANAGER";

	/**
	 * Service and support contact info command. [CA]
	 */
	public static final String SERVICE_AND_SUPPORT_CONTACT_INFO_COMMAND = "SERVICE-AND-SUPPORT-CONTACT-INFO";

	/**
	 * Obtain product command. [CA]
	 */
	public static final String OBTAIN_PRODUCT_COMMAND = "OBTAIN-"
			+ LicenseKeys.LICENSE_PROPERTY_DELIMITER;

	/**
	 * View past reports command. [GV]
	 */
	public static final String VIEW_PAST_REPORTS_COMMAND = "promedicus-view-past-reports";

	/**
	 * View report command. [GV]
	 */
	public static final String VIEW_REPORT_COMMAND = "promedicus-view-report";

	/**
	 * View scanned referral command. [GV]
	 */
	public static final String VIEW_SCANNED_REFERRAL_COMMAND = "promedicus-view-scanned-referral";

	/**
	 * View clinical details command. [GV]
	 */
	public static final String VIEW_CLINICAL_DETAILS_COMMAND = "promedicus-view-clinical-details";

	/**
	 * View invoice command. [GV]
	 */
	public static final String VIEW_INVOICE_COMMAND = "promedicus-view-invoice";

	/**
	 * View referrer command. [GV]
	 */
	public static final String VIEW_REFERRER_COMMAND = "promedicus-view-referrer";

	/**
	 * View worksheet command. [GV]
	 */
	public static final String VIEW_WORKSHEET_COMMAND = "promedicus-view-worksheet";

	/**
	 * Synch toggle command. [GV]
	 */
	public static final String TOGGLE_SYNCH_COMMAND = "promedicus-toggle-synch";

	/**
	 * Returns the viewer version, with the build date appended for
	 * development builds.
	 * 
	 * @return the viewer version
	 */
	public static String getVersion()
	{
		// The literal release tag in getPacsVersion never yields "development", so the build-date
		// suffix below is only reached if that method is changed to return a variable value.
		String version = getPacsVersion();
		if (version.equals("development"))
		{
			// The build date is appended so that two development builds can be told apart; release
			// versions are returned unchanged, for example "3-4-1-P107".
			version += " (" + BuildInfo.getBuildDateString() + ")";
		}
		return version;
	}

	/**
	 * Strips everything up to and including "-VER-" from the given string.
	 * 
	 * @param version
	 *            a version string
	 * 
	 * @return the version string without its prefix
	 */
	private static String stripVersionPrefix(String version)
	{
		// The pattern is greedy, so everything up to the last "-VER-" is removed:
		// "A-VER-B-VER-1-2" gives "1-2". A string without "-VER-" is returned unchanged, and a
		// null argument makes the matcher call throw a NullPointerException.
		Pattern pattern = Pattern.compile("^.*-VER-");
		Matcher matcher = pattern.matcher(version);
		return matcher.replaceFirst("");
	}

    /**
     * Strips the "PACS-" prefix from the release tag, so "PACS-3-4-1-P107"
     * gives "3-4-1-P107".
     * 
     * @return the current Pacs release version
     */
    public static String getPacsVersion() {
        // The caret anchors the match at the start, so only a leading "PACS-" is removed and any
        // later "PACS-" in the tag is kept.
        Pattern pattern = Pattern.compile("^PACS-");
        // The tag is a fixed literal, so this method always returns "3-4-1-P107" until the literal
        // is edited.
        Matcher matcher = pattern.matcher("PACS-3-4-1-P107");
        return matcher.replaceFirst("");
    }

	/**
	 * Gets the name of this application
	 * 
	 * @return "MelvaVo"
	 */
	public static String getAppName()
	{
		// The same constant is the base of PRODUCT_NAME, so changing it also changes the product
		// name, "MelvaVo Workstation".
		return APP_NAME;
	}

	/**
	 * Returns the 4-digit year of the build date.  
	 * @return the 4-digit year
	 */
	private static int getCurrentYear() {
		// Calendar.getInstance uses the default time zone, so a build stamped near midnight on New
		// Year's Eve can report a different year on machines in other zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(BuildInfo.getBuildDate());
		return calendar.get(Calendar.YEAR);
	}

}
