package DataModels.UserModels;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data model class for a set of privileges and categories, corresponding to those found in the UserPrivileges.cfg file.
 */
public class PrivilegeSet {
    /* Shared storage for the categories making up the built-in set of privileges */
    private static List mDefaultCategories = new ArrayList();

    /* Convenience static method for creating a category and adding it to the default set */
    private static PrivilegeCategory addCategory(String name) {
        // The category list is filled only as a side effect of loading the Categories class, so
        // every default category must be created through this method to appear in the built-in
        // set.
        PrivilegeCategory category = new PrivilegeCategory(name);
        mDefaultCategories.add(category);
        return category;
    }

    /* Holding class for default known category names */
    public static class CategoryNames {
        public static final String GLOBAL = "global";
        public static final String IMAGE = "image";
        public static final String REPORT = "report";
        public static final String PRIVACY = "privacy";
        public static final String ADMIN = "admin";
        public static final String MELVAVO_FEATURES = "melvavo_features";
        public static final String RESTRICTIONS = "restrictions";
    }

    /* Holding class for default known categories */
    static class Categories {
        /**
         * Declaration order here fixes the order of mDefaultCategories and so the iteration order
         * of the built-in set's category map.
         */
        static final PrivilegeCategory GLOBAL = addCategory(CategoryNames.GLOBAL);
        static final PrivilegeCategory IMAGE = addCategory(CategoryNames.IMAGE);
        static final PrivilegeCategory REPORT = addCategory(CategoryNames.REPORT);
        static final PrivilegeCategory PRIVACY = addCategory(CategoryNames.PRIVACY);
        static final PrivilegeCategory ADMIN = addCategory(CategoryNames.ADMIN);
        static final PrivilegeCategory MELVAVO_FEATURES = addCategory(CategoryNames.MELVAVO_FEATURES);
        static final PrivilegeCategory RESTRICTIONS = addCategory(CategoryNames.RESTRICTIONS);
    }

    /* Default known privileges */

    /* Global privileges */
    public static final Privilege SEARCH_BY_PATIENT_NAME = Categories.GLOBAL.add("search_by_patient_name", 0x04);
    /**
     * Masks are bits within their own category only; the same value, such as 0x04, may appear in
     * several categories because bitmaps are built per category.
     */
    public static final Privilege VIEW_PATIENT_NAME = Categories.GLOBAL.add("view_patient_name", 0x08);
    /**
     * Privileges added without a mask are new-style ones and are not counted by
     * getPrivilegeBitmap.
     */
    public static final Privilege MULTIPLE_SESSIONS = Categories.GLOBAL.add("multiple_sessions");
    public static final Privilege EXTERNAL_ACCESS = Categories.GLOBAL.add("external_access");

    /* Image privileges */
    public static final Privilege VIEW_IMAGE = Categories.IMAGE.add("view_image", 0x01);
    public static final Privilege MOVE_IMAGE = Categories.IMAGE.add("move_image", 0x04);
    public static final Privilege FIX_PATIENT_INFO = Categories.IMAGE.add("fix_patient_info", 0x10);
    public static final Privilege DELETE_PATIENT_INFO = Categories.IMAGE.add("delete_patient_info", 0x20);
    public static final Privilege VIEW_TF = Categories.IMAGE.add("view_tf", 0x40);
    public static final Privilege CREATE_TF = Categories.IMAGE.add("create_tf", 0x80);
    public static final Privilege SEND_TO_PACS = Categories.IMAGE.add("send_to_pacs");
    public static final Privilege MOVE_TO_RESTRICTED_AE = Categories.IMAGE.add("move_to_restricted_ae");
    public static final Privilege MOVE_TO_ANY_AE = Categories.IMAGE.add("move_to_any_ae");
    public static final Privilege STUDY_ASSIGNER = Categories.IMAGE.add("study_assigner");

    /* Report privileges */
    public static final Privilege VIEW_REPORT = Categories.REPORT.add("view_report", 0x02);
    public static final Privilege MODIFY_REPORT = Categories.REPORT.add("modify_report", 0x04);
    public static final Privilege MODIFY_FINAL_REPORT = Categories.REPORT.add("modify_final_report", 0x08);
    public static final Privilege VIEW_ER_REPORTS = Categories.REPORT.add("view_er_reports", 0x10);
    public static final Privilege CREATE_ER_REPORTS = Categories.REPORT.add("create_er_reports", 0x20);
    public static final Privilege VALIDATE_STUDY = Categories.REPORT.add("validate_study", 0x40);
    public static final Privilege VALIDATE_OVERRIDE = Categories.REPORT.add("validate_override", 0x80);
    public static final Privilege VIEW_EIT_IMPRESSIONS = Categories.REPORT.add("view_eit_impressions", 0x100);
    public static final Privilege MODIFY_EIT_IMPRESSIONS = Categories.REPORT.add("modify_eit_impressions", 0x200);
    public static final Privilege TRANSCRIBE_REPORT = Categories.REPORT.add("transcribe_report", 0x400);
    public static final Privilege DICTATE_REPORT = Categories.REPORT.add("dictate_report", 0x800);
    public static final Privilege CREATE_ORDER = Categories.REPORT.add("create_order", 0x1000);
    public static final Privilege MODIFY_ORDER_STATUS = Categories.REPORT.add("modify_order_status");
    public static final Privilege REMOVE_FROM_VALIDATION = Categories.REPORT.add("remove_from_validation"); 
    public static final Privilege MANAGE_WORKLISTS = Categories.REPORT.add("manage_worklists");
    public static final Privilege RESERVE_WORKLIST_ITEM = Categories.REPORT.add("reserve_worklist_item"); 

    /* Admin privileges */
    public static final Privilege MANAGE_IPMON = Categories.ADMIN.add("manage_ipmon");
    public static final Privilege VIEW_STATISTICS = Categories.ADMIN.add("view_statistics");
    public static final Privilege MANAGE_QUEUES = Categories.ADMIN.add("manage_queues");
    public static final Privilege VIEW_TRANSFER_REPORTS = Categories.ADMIN.add("view_transfer_reports");
    public static final Privilege MANAGE_MODALITY_WORKLISTS = Categories.ADMIN.add("manage_modality_worklists");
    public static final Privilege MANAGE_REPORTS = Categories.ADMIN.add("manage_reports");
    public static final Privilege MANAGE_REPORT_TEMPLATES = Categories.ADMIN.add("manage_report_templates");
    public static final Privilege MANAGE_DICOM_ENTITIES = Categories.ADMIN.add("manage_dicom_entities");
    public static final Privilege MANAGE_AUTOROUTING = Categories.ADMIN.add("manage_autorouting");
    public static final Privilege MANAGE_DICOM_PREFETCH = Categories.ADMIN.add("manage_dicom_prefetch");
    public static final Privilege MANAGE_RIS_PREFETCH = Categories.ADMIN.add("manage_ris_prefetch");
    public static final Privilege MANAGE_JPEG_PRESETS = Categories.ADMIN.add("manage_jpeg_presets");
    public static final Privilege MANAGE_USERS = Categories.ADMIN.add("manage_users");
    public static final Privilege AUDIT_USERS = Categories.ADMIN.add("audit_users");
    public static final Privilege CUSTOMIZE_USER_FORMS = Categories.ADMIN.add("customize_user_forms");

    /* Privacy privileges */
    public static final Privilege GRANT_STUDY_ACCESS = Categories.PRIVACY.add("grant_study_access");

    /* Melvavo features */
    public static final Privilege THUMBNAILS = Categories.MELVAVO_FEATURES.add("thumbnails");
    public static final Privilege ADVANCED_LAYOUT_MGMT = Categories.MELVAVO_FEATURES.add("advanced_layout_mgmt");
    public static final Privilege BASIC_3D = Categories.MELVAVO_FEATURES.add("basic_3d");
    public static final Privilege THIRD_PARTY_VIEWER = Categories.MELVAVO_FEATURES.add("third_party_viewer"); 
    public static final Privilege THIRD_PARTY_RIS = Categories.MELVAVO_FEATURES.add("third_party_ris");
    public static final Privilege ANNOTATIONS = Categories.MELVAVO_FEATURES.add("annotations");
    public static final Privilege KEY_IMAGES = Categories.MELVAVO_FEATURES.add("key_images");
    public static final Privilege STUDY_VIEWED_STATUS = Categories.MELVAVO_FEATURES.add("study_viewed_status");
    public static final Privilege VIEW_TEACHING_FILES = Categories.MELVAVO_FEATURES.add("view_teaching_files"); 
    public static final Privilege EDIT_TEACHING_FILES = Categories.MELVAVO_FEATURES.add("edit_teaching_files");
    public static final Privilege EXPORT_DICOM = Categories.MELVAVO_FEATURES.add("export_dicom"); 
    public static final Privilege LONG_TERM_DISK_CACHING = Categories.MELVAVO_FEATURES.add("long_term_disk_caching"); 
    public static final Privilege AUTOMATIC_LOGIN = Categories.MELVAVO_FEATURES.add("automatic_login");
    public static final Privilege DICOM_PRINT = Categories.MELVAVO_FEATURES.add("dicom_print");
    public static final Privilege DICOM_SITE_LICENSE = Categories.MELVAVO_FEATURES.add("dicom_site_license");
    public static final Privilege SAVE_PRESENTATION_STATE = Categories.MELVAVO_FEATURES.add("save_presentation_state");
    public static final Privilege MANAGE_PROFILE_TEMPLATES = Categories.MELVAVO_FEATURES.add("manage_profile_templates");

    /* Restrictions */
    public static final Object DISABLE_SEARCH_TOOL = Categories.RESTRICTIONS.add("disable_search_tool");
    /**
     * Restrictions live in a category of their own so getPrivilegeCategories can drop them as a
     * group.
     */
    public static final Privilege STUDY_ACCESS_RESTRICTIONS = Categories.RESTRICTIONS.add("study_access_restrictions");

    /* Placeholder privilege with a mask of -1 */
    public static final Privilege UNKNOWN = new Privilege("XXX_unknown", Categories.GLOBAL, -1);

    /* Path to control file containing default privileges */
    private static final String STANDARD_PRIVILEGE_FILE = "/usr/local/tools/control_files/privileges/UserPrivileges.cfg";

    /* The default pre-defined instance, reflecting the privileges enumerated above */
    private static PrivilegeSet mBuiltinInstance = new PrivilegeSet(mDefaultCategories);

    /* The set of config file privileges if that file exists, otherwise the built-in instance.
     */
    private static PrivilegeSet mDefaultInstance;

    /* Prefix of the control file section names that define categories */
    static final String CONTROL_FILE_CATEGORY_PREFIX = "CATEGORY-";

    /**
     * A LinkedHashMap keeps categories in insertion order, matching the built-in declaration order
     * or the section order of the control file.
     */
    private Map mCategories = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Keyed by privilege name alone, so a name repeated in two categories keeps only the privilege
     * from the later category.
     */
    private Map mPrivileges = Collections.synchronizedMap(new HashMap());

    /* Builds a set from the given categories; the public instance method is used to return the "standard" PrivilegeSet. */
    private PrivilegeSet(List categories) {
        // Each category is registered by name and its privileges flattened into one name map; a
        // later category with the same name replaces the earlier one.
        Iterator iter = categories.iterator();
        while (iter.hasNext()) {
            PrivilegeCategory category = (PrivilegeCategory) iter.next();
            mCategories.put(category.getName(), category);
            Iterator iterp = category.iterator();
            while (iterp.hasNext()) {
                Privilege privilege = (Privilege) iterp.next();
                mPrivileges.put(privilege.getName(), privilege);
            }
        }
        /* Alternate name mapped onto the third party viewer privilege */
        mPrivileges.put("third_party_3d_viewer", THIRD_PARTY_VIEWER);
    }

    /**
     * Returns the pre-defined PrivilegeSet, which matches exactly those declared by this class,
     * bypassing reading any config file that might independently exist.
     */
    static PrivilegeSet getBuiltinInstance() {
        return mBuiltinInstance;
    }

    /**
     * Creates a new PrivilegeSet instance given the path to a control file structured according to that in UserPrivileges.cfg.
     */
    static PrivilegeSet getInstance(String controlFileName) throws ControlFileException {
        // A failure to read the file is passed on as ControlFileException rather than falling back
        // to the built-in set.
        ControlFile controlFile = new ControlFile(controlFileName);
        controlFile.Read();

        /* Retrieve the category names */
        List catSections = controlFile.GetSectionsStartingWith(CONTROL_FILE_CATEGORY_PREFIX);

        /* Set the capacity to the number of categories */
        List publicCategories = new ArrayList(catSections.size());

        Iterator iter = catSections.iterator();
        while (iter.hasNext()) {
            String section = (String) iter.next();
            // The category name is the section name minus its prefix, so "CATEGORY-image" gives
            // "image".
            String catName = section.substring(CONTROL_FILE_CATEGORY_PREFIX.length());
            PrivilegeCategory newCat = new PrivilegeCategory(catName);

            Iterator privs = controlFile.GetSectionOrdered(section).entrySet().iterator();
            while (privs.hasNext()) {
                Map.Entry entry = (Map.Entry) privs.next();
                // Each entry maps a privilege name to its mask; Integer.decode accepts decimal,
                // "0x" hex or leading-zero octal, so "0x10" and "16" both give 16. A value that is
                // not a number throws NumberFormatException.
                newCat.add((String) entry.getKey(), Integer.decode((String) entry.getValue()).intValue());
            }

            publicCategories.add(newCat);
        }

        return new PrivilegeSet(publicCategories);
    }

    /**
     * Returns a PrivilegeSet based on the control file, or the pre-defined one if the control file doesn't exist.
     */
    public static synchronized PrivilegeSet getInstance() {
        // The result is computed once and cached; the file is not read again later, even if it
        // changes or appears.
        if (mDefaultInstance == null) {
            if (new File(STANDARD_PRIVILEGE_FILE).exists()) {
                try {
                    mDefaultInstance = getInstance(STANDARD_PRIVILEGE_FILE);
                }
                catch (ControlFileException e) {
                    // A file that exists but cannot be read is treated as fatal instead of
                    // silently using the built-in privileges.
                    throw new RuntimeException(e);
                }
            }
            else {
                /* We're being run in the absence of a control file.  Return the built-in default privileges. */
                mDefaultInstance = mBuiltinInstance;
            }
        }
        return mDefaultInstance;
    }

    /**
     * Returns all the privileges attached to this PrivilegeSet.
     */
    public Collection getAll() {
        // This is a live view of the internal map, which includes the alias entry, so
        // THIRD_PARTY_VIEWER can appear twice in the built-in set.
        return mPrivileges.values();
    }

    /**
     * Returns an iterator over all the privileges attached to this PrivilegeSet.
     */
    public Iterator iterator() {
        return mPrivileges.values().iterator();
    }

    /**
     * Gets the category with the given name within this set, or null if no such category exists within this set.
     */
    PrivilegeCategory getCategory(String catagoryName) {
        return (PrivilegeCategory) mCategories.get(catagoryName);
    }

    private PrivilegeCategory getGlobalCategory() {
        return (PrivilegeCategory) mCategories.get(CategoryNames.GLOBAL);
    }

    private PrivilegeCategory getImageCategory() {
        return (PrivilegeCategory) mCategories.get(CategoryNames.IMAGE);
    }

    private PrivilegeCategory getReportCategory() {
        return (PrivilegeCategory) mCategories.get(CategoryNames.REPORT);
    }

    public PrivilegeCategory getMelvaVoFeatures() {
        return (PrivilegeCategory) mCategories.get(CategoryNames.MELVAVO_FEATURES);
    }

    public PrivilegeCategory getRestrictionsCategory() {
        return (PrivilegeCategory) mCategories.get(CategoryNames.RESTRICTIONS);
    }

    /**
     * This will return all categories found within the privilege file
     * It may, depending on the privilege file contents, include the 'restrictions' category
     * which does not contain privileges but restrictions 
     */
    public List getAllCategories() {
        // A copy is returned so callers can modify it without touching this set.
        return new ArrayList(mCategories.values());
    }

    /**
     * Returns a list of all categories except the restrictions category, which has nothing
     * to do with user privileges.
     */
    public List getPrivilegeCategories() {
        List privilegeCategories = getAllCategories();
        // If no restrictions category exists, the lookup gives null and nothing is removed.
        privilegeCategories.remove(getRestrictionsCategory());
        return privilegeCategories;
    }

    /**
     * Returns null for a name this set does not contain.
     */
    public Privilege getPrivilege(String privilegeName) {
        return (Privilege) mPrivileges.get(privilegeName);
    }

    /* For old-style privileges: collects together the bitmap mask for the set of privileges in the given category
     * which are present in the given set of privileges (both arguments are Collections of Privileges).
     */
    private int getPrivilegeBitmap(PrivilegeCategory category, Collection privileges) {
        int privBmp = 0;
        Iterator iter = privileges.iterator();
        while (iter.hasNext()) {
            Privilege priv = (Privilege) iter.next();
            // Categories are compared by name rather than identity, so privileges from a
            // config-loaded set still match the built-in categories.
            if (priv.isOldPrivilege() && priv.getCategory().nameEquals(category)) {
                // OR-ing the masks means a duplicate privilege does not change the result, for
                // example 0x02 | 0x04 | 0x02 gives 0x06.
                privBmp |= priv.getMask();
            }
        }
        return privBmp;
    }

    int getGlobalPrivilegeBitmap(Collection privileges) {
        // If this set has no global category, null is passed as the category argument.
        return getPrivilegeBitmap(getGlobalCategory(), privileges);
    }

    int getImagePrivilegeBitmap(Collection privileges) {
        return getPrivilegeBitmap(getImageCategory(), privileges);
    }

    int getReportPrivilegeBitmap(Collection privileges) {
        return getPrivilegeBitmap(getReportCategory(), privileges);
    }

    /* end old-style privilege section */

    /**
     * Returns a list containing the names corresponding to the given collection of privileges.
     */
    public static List getPrivilegeNames(Collection privs) {
        // The result keeps the iteration order of the given collection, which is unspecified for a
        // HashSet.
        List names = new ArrayList(privs.size());
        Iterator iter = privs.iterator();
        while (iter.hasNext()) {
            Privilege priv = (Privilege)iter.next();
            names.add(priv.getName());
        }

        return names;
    }

}
