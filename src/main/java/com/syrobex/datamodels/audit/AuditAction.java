/*
 * Defines a fixed set of audit actions, each with a database name and an HTTP name. Constructing
 * an action registers it in a static map keyed by its HTTP name. getInstance reads from that map,
 * and getAllActions copies it and sorts the copy by database name. Labels are localized by looking
 * up "action." plus the database name in the Auditing resource bundle, falling back to the name
 * itself.
 */
package com.syrobex.datamodels.audit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("rawtypes")
public class AuditAction implements Comparable {
    private String mDatabaseName;
    private String mHttpName;

    private AuditAction(String name, String httpName) {
        mDatabaseName = name;
        mHttpName = httpName;
        // Registration happens in the constructor, so if two actions shared an HTTP name, only the
        // later one would stay in the map.
        mActionMap.put(mHttpName, this);
    }

    public String getAction() {
        return getName();
    }

    public String getName() {
        return mDatabaseName;
    }

    public String getHttpName() {
        return mHttpName;
    }

    public String getLabel() {
        return getLabel(Locale.getDefault());
    }

    public String getLabel(Locale locale) {
        return getLabel(mDatabaseName, locale);
    }

    @Override
    public int compareTo(Object obj) {
        // Returning 1 for null or any non-action object orders this action after it.
        if (obj == null || !(obj instanceof AuditAction)) {
            return 1;
        }

        // Ordering uses database names, so "Delete" comes before "ExportDicom" even though their
        // HTTP names differ.
        return this.mDatabaseName.compareTo(((AuditAction) obj).mDatabaseName);
    }

    // STATIC MEMBERS

    /*
     * Every action registers itself in this map by its HTTP name, so the map
     * must be declared before the actions below.
     */
    private static Map mActionMap = new HashMap();

    /**
     * Database and HTTP names can differ. getInstance("REMOVE") returns this action, while
     * getInstance("Delete") returns null.
     */
    public static final AuditAction DELETE_ACTION = new AuditAction("Delete", "REMOVE");
    public static final AuditAction MODIFY_ACTION = new AuditAction("Modify", "MODIFY");
    public static final AuditAction MOVE_ACTION = new AuditAction("Move", "MOVE");
    public static final AuditAction OPEN_DICTATION_ACTION = new AuditAction("OpenDictation", "OPEN_DICTATION");
    public static final AuditAction OPEN_IMAGE_ACTION = new AuditAction("OpenImage", "OPEN_IMAGE");
    public static final AuditAction OPEN_REPORT_ACTION = new AuditAction("OpenReport", "OPEN_REPORT");
    public static final AuditAction OPEN_TRANSCRIPTION_ACTION =
            new AuditAction("OpenTranscription", "OPEN_TRANSCRIPTION");
    public static final AuditAction LOGIN_FAILED_ACTION = new AuditAction("LoginFailed", "LOGIN_FAILED");
    public static final AuditAction EXPORT_DICOM_ACTION = new AuditAction("ExportDicom", "EXPORT_DICOM");

    /**
     * @return A list containing all of the <code>AuditAction</code>(s)
     */
    public static List getAllActions() {
        // Sorting a new list built from the map's values leaves the registry itself unchanged.
        List actions = new ArrayList(mActionMap.values());
        Collections.sort(actions);
        return actions;
    }

    public static AuditAction getInstance(String action) {
        // The lookup is keyed by HTTP name, and an unregistered name yields null.
        return (AuditAction) mActionMap.get(action);
    }

    public static String getLabel(String action) {
        return getLabel(action, Locale.getDefault());
    }

    public static String getLabel(String action, Locale locale) {
        String label = action;
        try {
            // For OPEN_IMAGE_ACTION the key is "action.OpenImage". A missing key or missing bundle
            // raises MissingResourceException, which is swallowed, so the unlocalized action
            // string is returned.
            label = getAuditingResourceBundle(locale).getString("action." + action);
        } catch (MissingResourceException mre) {
        }

        return label;
    }

    private static ResourceBundle getAuditingResourceBundle(Locale locale) {
        return ResourceBundle.getBundle(AUDITING_RESOURCE_BUNDLE, locale);
    }

    private static final String AUDITING_RESOURCE_BUNDLE =
            "com.syrobex.datamodels.audit.Auditing";

    /**
     * These strings repeat the HTTP names of the action constants above, so
     * getInstance(mDeleteAction) yields DELETE_ACTION.
     */
    public static final String mDeleteAction = "REMOVE";
    public static final String mModifyAction = "MODIFY";
    public static final String mMoveAction = "MOVE";
    public static final String mOpenDictationAction = "OPEN_DICTATION";
    public static final String mOpenImageAction = "OPEN_IMAGE";
    public static final String mOpenReportAction = "OPEN_REPORT";
    public static final String mOpenTranscription = "OPEN_TRANSCRIPTION";
    public static final String mLoginFailed = "LOGIN_FAILED";
    public static final String mExportDicom = "EXPORT_DICOM";
}
