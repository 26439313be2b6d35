/*
 * Builds one shared protocol description for roaming profiles, which registers pairs of domain
 * classes and their versioned transfer-object classes, followed by the exception classes, with the
 * inherited AbstractProtocol. It also reports the service class and minor version. Every class is
 * looked up by its name through loadClass, and the result is cached in a static field, so each
 * name is resolved at most once. All registration happens in the private constructor, which runs
 * once while the class itself is being initialized. Because of that, getInstance always hands out
 * a fully registered object.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;

public class RoamingProfileProtocol2 extends AbstractProtocol {
    
    /**
     * Created while the class is initialized. The constructor is private, so this is the only
     * instance. getInstance returns it without locking, because class initialization finishes
     * before any caller can reach it.
     */
    private static final RoamingProfileProtocol2 mInstance = new RoamingProfileProtocol2();
    
    /**
     * A compile-time constant, so it is already set while the constructor runs during class
     * initialization.
     */
    private static final String MINOR_VERSION = "0";
    
    /**
     * Registers nine transfer-class pairs first and then six exception classes, in a fixed order.
     * Each pair gives the domain class first and its transfer-object class second.
     */
    private RoamingProfileProtocol2() {
        // Each argument uses the same cache idiom. If the static field already holds a Class, that
        // value is used. If not, loadClass resolves the name, and the assignment stores the result
        // and yields it. For example, userProfileClass starts as null, so this call loads
        // UserProfile and keeps it for later.
        addTransferClass(userProfileClass != null ? userProfileClass : (userProfileClass = loadClass("com.syrobex.datamodels.userprofile.UserProfile")), userProfileTransferObjectClass != null ? userProfileTransferObjectClass : (userProfileTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.UserProfileTransferObject1")));
        addTransferClass(profileIdentifierClass != null ? profileIdentifierClass : (profileIdentifierClass = loadClass("com.syrobex.datamodels.userprofile.ProfileIdentifier")), profileIdentifierTransferObjectClass != null ? profileIdentifierTransferObjectClass : (profileIdentifierTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.ProfileIdentifierTransferObject1")));
        addTransferClass(applicationContextClass != null ? applicationContextClass : (applicationContextClass = loadClass("com.syrobex.datamodels.userprofile.ApplicationContext")), applicationContextTransferObjectClass != null ? applicationContextTransferObjectClass : (applicationContextTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.ApplicationContextTransferObject1")));
        addTransferClass(categoryClass != null ? categoryClass : (categoryClass = loadClass("com.syrobex.datamodels.userprofile.Category")), categoryTransferObjectClass != null ? categoryTransferObjectClass : (categoryTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.CategoryTransferObject1")));
        addTransferClass(roamingTemplateClass != null ? roamingTemplateClass : (roamingTemplateClass = loadClass("com.syrobex.datamodels.userprofile.RoamingTemplate")), roamingTemplateTransferObjectClass != null ? roamingTemplateTransferObjectClass : (roamingTemplateTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateTransferObject1")));
        addTransferClass(roamingTemplateIdentifierClass != null ? roamingTemplateIdentifierClass : (roamingTemplateIdentifierClass = loadClass("com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier")), roamingTemplateIdentifierTransferObjectClass != null ? roamingTemplateIdentifierTransferObjectClass : (roamingTemplateIdentifierTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateIdentifierTransferObject1")));
        addTransferClass(roamingTemplateAttributesClass != null ? roamingTemplateAttributesClass : (roamingTemplateAttributesClass = loadClass("com.syrobex.datamodels.userprofile.RoamingTemplateAttributes")), roamingTemplateAttributesTransferObjectClass != null ? roamingTemplateAttributesTransferObjectClass : (roamingTemplateAttributesTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateAttributesTransferObject1")));
        addTransferClass(profileTemplatePairClass != null ? profileTemplatePairClass : (profileTemplatePairClass = loadClass("com.syrobex.datamodels.userprofile.ProfileTemplatePair")), profileTemplatePairTransferObjectClass != null ? profileTemplatePairTransferObjectClass : (profileTemplatePairTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.ProfileTemplatePairTransferObject1")));
        addTransferClass(profileIdentifierCollectionClass != null ? profileIdentifierCollectionClass : (profileIdentifierCollectionClass = loadClass("com.syrobex.datamodels.userprofile.ProfileIdentifierCollection")), profileIdentifierCollectionTransferObjectClass != null ? profileIdentifierCollectionTransferObjectClass : (profileIdentifierCollectionTransferObjectClass = loadClass("com.syrobex.datamodels.userprofile.transferobject.ProfileIdentifierCollectionTransferObject1")));
        // Exceptions are registered on their own, without a transfer-object partner, after all
        // transfer pairs have been added.
        addException(profileConflictExceptionClass != null ? profileConflictExceptionClass : (profileConflictExceptionClass = loadClass("com.syrobex.roamingprofiles.ProfileConflictException")));
        addException(profileNotFoundExceptionClass != null ? profileNotFoundExceptionClass : (profileNotFoundExceptionClass = loadClass("com.syrobex.roamingprofiles.ProfileNotFoundException")));
        addException(profileDeletedExceptionClass != null ? profileDeletedExceptionClass : (profileDeletedExceptionClass = loadClass("com.syrobex.roamingprofiles.ProfileDeletedException")));
        addException(profileModificationExceptionClass != null ? profileModificationExceptionClass : (profileModificationExceptionClass = loadClass("com.syrobex.roamingprofiles.ProfileModificationException")));
        addException(insufficientPrivilegeExceptionClass != null ? insufficientPrivilegeExceptionClass : (insufficientPrivilegeExceptionClass = loadClass("com.syrobex.roamingprofiles.InsufficientPrivilegeException")));
        addException(templateHasAttributeExceptionClass != null ? templateHasAttributeExceptionClass : (templateHasAttributeExceptionClass = loadClass("com.syrobex.roamingprofiles.TemplateHasAttributeException")));
    }
    
    
    /**
     * Always returns "0", whatever state the instance is in.
     */
    public String getMinorVersion() {
        return MINOR_VERSION;
    }
    
    /**
     * Resolves the service class on the first call and returns the cached Class after that. A
     * missing class is reported here as NoClassDefFoundError, not while the instance is being
     * built.
     */
    public Class getServiceClass() {
        return roamingProfileServices2Class != null ? roamingProfileServices2Class : (roamingProfileServices2Class = loadClass("com.syrobex.roamingprofiles.RoamingProfileServices2"));
    }
    
    public static RoamingProfileProtocol2 getInstance() {
        return mInstance;
    }
    /**
     * These cache fields have no initializer, so they are still null when the constructor runs
     * from the initializer of mInstance, and the values stored then are kept. Adding an explicit
     * "= null" here would run after mInstance is created and wipe those values, which would force
     * the classes to be reloaded later.
     */
    static Class userProfileClass;
    static Class userProfileTransferObjectClass;
    static Class profileIdentifierClass;
    static Class profileIdentifierTransferObjectClass;
    static Class applicationContextClass;
    static Class applicationContextTransferObjectClass;
    static Class categoryClass;
    static Class categoryTransferObjectClass;
    static Class roamingTemplateClass;
    static Class roamingTemplateTransferObjectClass;
    static Class roamingTemplateIdentifierClass;
    static Class roamingTemplateIdentifierTransferObjectClass;
    static Class roamingTemplateAttributesClass;
    static Class roamingTemplateAttributesTransferObjectClass;
    static Class profileTemplatePairClass;
    static Class profileTemplatePairTransferObjectClass;
    static Class profileIdentifierCollectionClass;
    static Class profileIdentifierCollectionTransferObjectClass;
    static Class profileConflictExceptionClass;
    static Class profileNotFoundExceptionClass;
    static Class profileDeletedExceptionClass;
    static Class profileModificationExceptionClass;
    static Class insufficientPrivilegeExceptionClass;
    static Class templateHasAttributeExceptionClass;
    // Loads a class by name, turning a missing class into a NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            // Class.forName resolves the name through the class loader of this class and
            // initializes the class it loads.
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // initCause keeps the original ClassNotFoundException as the cause. It returns a
            // Throwable, so the cast is needed to throw the result as an unchecked Error that
            // callers do not have to declare.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
    /**
     * Filled only by getServiceClass. Like the other caches, it has no initializer and stays null
     * until first use.
     */
    static Class roamingProfileServices2Class;
}
