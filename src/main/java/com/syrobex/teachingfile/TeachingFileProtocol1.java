/*
 * Builds one shared protocol instance that registers nine pairs of live model classes and their
 * versioned transfer-object classes, and for each transfer class passes a second class name under
 * the com.syrobex.serialization.transferobject packages. Classes are loaded by name through
 * loadClass and cached in static fields, so the second mention of each transfer class in the
 * constructor reuses the class already loaded. The instance is created during class
 * initialization, so a missing class makes that initialization fail with NoClassDefFoundError. The
 * service class is resolved only on the first call to getServiceClass, and the minor version is a
 * fixed constant.
 */
package com.syrobex.teachingfile;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;

public class TeachingFileProtocol1 extends AbstractProtocol {

    /**
     * Created during static initialization, when the Class fields below are still null, so the
     * constructor loads every class it registers.
     */
    private static final TeachingFileProtocol1 mInstance = new TeachingFileProtocol1();
    
    /**
     * Compile-time constant, so it is already set when the instance above is constructed.
     */
    private static final String MINOR_VERSION = "6";

    /**
     * These fields have no initializers on purpose: an explicit "= null" would run after the
     * instance is built and erase the classes the constructor cached.
     */
    static Class teachingCaseClass;
    static Class teachingCaseTransferObjectClass;
    static Class teachingCollectionClass;
    static Class teachingCollectionTransferObjectClass;
    static Class searchResultClass;
    static Class searchResultTransferObjectClass;
    static Class teachingSearchCapabilitiesClass;
    static Class teachingSearchCapabilitiesTransferObjectClass;
    static Class seriesClass;
    static Class seriesTransferObjectClass;
    static Class termClass;
    static Class termTransferObjectClass;
    static Class clauseClass;
    static Class clauseTransferObjectClass;
    static Class matchClass;
    static Class matchTransferObjectClass;
    static Class searchModelPropertyClass;
    static Class searchModelPropertyTransferObjectClass;
    /**
     * Not touched by the constructor; filled in by getServiceClass on its first call.
     */
    static Class teachingFileServicesClass;


    /**
     * Each registration pairs a live class with its transfer class, and setNewClassName then pairs
     * that transfer class with its name in a serialization transferobject package.
     */
    private TeachingFileProtocol1() {

        // Arguments are (live model class, transfer object class)
        addTransferClass((teachingCaseClass == null) ? teachingCaseClass
                = loadClass("com.syrobex.datamodels.teachingfile.TeachingCase")
                : teachingCaseClass
                , (teachingCaseTransferObjectClass == null) ? teachingCaseTransferObjectClass
                        = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCaseTransferObject1")
                        : teachingCaseTransferObjectClass);
        // teachingCaseTransferObjectClass was cached by the call above, so this conditional
        // returns the cached class without loading it again.
        setNewClassName((teachingCaseTransferObjectClass == null) ? teachingCaseTransferObjectClass
                = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCaseTransferObject1")
                : teachingCaseTransferObjectClass, "com.syrobex.serialization.transferobject.teachingfile.TeachingCaseTransferObject1");
        // Same two-step pattern for the collection model: register the pair, then give the
        // transfer class its serialization-package name.
        addTransferClass((teachingCollectionClass == null) ? teachingCollectionClass 
                = loadClass("com.syrobex.datamodels.teachingfile.TeachingCollection")
                : teachingCollectionClass,
                (teachingCollectionTransferObjectClass == null) ? teachingCollectionTransferObjectClass
                        = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCollectionTransferObject1")
                        : teachingCollectionTransferObjectClass);
        setNewClassName((teachingCollectionTransferObjectClass == null) ? teachingCollectionTransferObjectClass
                = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCollectionTransferObject1")
                : teachingCollectionTransferObjectClass, "com.syrobex.serialization.transferobject.teachingfile.TeachingCollectionTransferObject1");
        // Search results follow the same pattern.
        addTransferClass((searchResultClass == null) ? searchResultClass
                = loadClass("com.syrobex.datamodels.teachingfile.SearchResult")
                : searchResultClass,
                (searchResultTransferObjectClass == null) ? searchResultTransferObjectClass
                        = loadClass("com.syrobex.datamodels.teachingfile.transferobject.SearchResultTransferObject1")
                        : searchResultTransferObjectClass);
        setNewClassName((searchResultTransferObjectClass == null) ? searchResultTransferObjectClass
                = loadClass("com.syrobex.datamodels.teachingfile.transferobject.SearchResultTransferObject1")
                : searchResultTransferObjectClass, "com.syrobex.serialization.transferobject.teachingfile.SearchResultTransferObject1");
        // Search capabilities follow the same pattern; these four live classes all come from the
        // com.syrobex.datamodels.teachingfile package.
        addTransferClass((teachingSearchCapabilitiesClass == null) ? teachingSearchCapabilitiesClass
                = loadClass("com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities")
                : teachingSearchCapabilitiesClass, 
                (teachingSearchCapabilitiesTransferObjectClass == null) ? teachingSearchCapabilitiesTransferObjectClass
                        = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingSearchCapabilitiesTransferObject1")
                        : teachingSearchCapabilitiesTransferObjectClass);
        setNewClassName((teachingSearchCapabilitiesTransferObjectClass == null) ? teachingSearchCapabilitiesTransferObjectClass
                = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingSearchCapabilitiesTransferObject1")
                : teachingSearchCapabilitiesTransferObjectClass, "com.syrobex.serialization.transferobject.teachingfile.TeachingSearchCapabilitiesTransferObject1");

        // The remaining five live classes come from the DataModels package tree, while their
        // transfer objects come from com.syrobex.datamodels.patient or
        // com.syrobex.datamodels.search.
        addTransferClass((seriesClass == null) ? seriesClass
                = loadClass("DataModels.PatientModels.Series")
                : seriesClass
                , (seriesTransferObjectClass == null) ? seriesTransferObjectClass
                        = loadClass("com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1")
                        : seriesTransferObjectClass);
        // The name given to the series transfer class is in the patient serialization package,
        // matching its patient transfer-object package.
        setNewClassName((seriesTransferObjectClass == null) ? seriesTransferObjectClass
                = loadClass("com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1")
                : seriesTransferObjectClass, "com.syrobex.serialization.transferobject.patient.SeriesTransferObject1");
        // Term, clause, match and search-model-property pairs map to the search serialization
        // package.
        addTransferClass((termClass == null) ? termClass
                = loadClass("DataModels.SearchFramework.Term")
                : termClass
                , (termTransferObjectClass == null) ? termTransferObjectClass
                        = loadClass("com.syrobex.datamodels.search.transferobject.TermTransferObject1")
                        : termTransferObjectClass);
        setNewClassName((termTransferObjectClass == null) ? termTransferObjectClass
                = loadClass("com.syrobex.datamodels.search.transferobject.TermTransferObject1")
                : termTransferObjectClass, "com.syrobex.serialization.transferobject.search.TermTransferObject1");
        addTransferClass((clauseClass == null) ? clauseClass
                = loadClass("DataModels.SearchFramework.Clause")
                : clauseClass,
                (clauseTransferObjectClass == null) ? clauseTransferObjectClass
                        = loadClass("com.syrobex.datamodels.search.transferobject.ClauseTransferObject1")
                        : clauseTransferObjectClass);
        setNewClassName((clauseTransferObjectClass == null) ? clauseTransferObjectClass
                = loadClass("com.syrobex.datamodels.search.transferobject.ClauseTransferObject1")
                : clauseTransferObjectClass, "com.syrobex.serialization.transferobject.search.ClauseTransferObject1");
        addTransferClass((matchClass == null) ? matchClass
                = loadClass("DataModels.SearchFramework.Match")
                : matchClass,
                (matchTransferObjectClass == null) ? matchTransferObjectClass
                        = loadClass("com.syrobex.datamodels.search.transferobject.MatchTransferObject1")
                        : matchTransferObjectClass);
        setNewClassName((matchTransferObjectClass == null) ? matchTransferObjectClass
                = loadClass("com.syrobex.datamodels.search.transferobject.MatchTransferObject1")
                : matchTransferObjectClass, "com.syrobex.serialization.transferobject.search.MatchTransferObject1");
        addTransferClass((searchModelPropertyClass == null) ? searchModelPropertyClass
                = loadClass("DataModels.SearchFramework.SearchModelProperty")
                : searchModelPropertyClass,
                (searchModelPropertyTransferObjectClass == null) ? searchModelPropertyTransferObjectClass
                        = loadClass("com.syrobex.datamodels.search.transferobject.SearchModelPropertyTransferObject1")
                        : searchModelPropertyTransferObjectClass);
        // Last registration; a failure to load any class in this constructor aborts the whole
        // constructor and leaves the instance unset.
        setNewClassName((searchModelPropertyTransferObjectClass == null) ? searchModelPropertyTransferObjectClass
                = loadClass("com.syrobex.datamodels.search.transferobject.SearchModelPropertyTransferObject1")
                : searchModelPropertyTransferObjectClass, "com.syrobex.serialization.transferobject.search.SearchModelPropertyTransferObject1");
    }

    /**
     * Returns the single instance built during class initialization; no other instance can be made
     * because the constructor is private.
     */
    public static TeachingFileProtocol1 getInstance() {
        return mInstance;
    }

    public Class getServiceClass() {
        // Loads and caches the services class on the first call; the method is not synchronized,
        // so concurrent first calls may each call loadClass, and both receive the Class that
        // Class.forName returns for that name.
        return (teachingFileServicesClass == null) ? teachingFileServicesClass
                = loadClass("com.syrobex.teachingfile.TeachingFileServices")
                : teachingFileServicesClass;
    }

     public String getMinorVersion() {
        return MINOR_VERSION;
    }

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException except) {
            // Converts the checked ClassNotFoundException into an Error carrying the original as
            // its cause; thrown from the constructor during class initialization, the Error
            // propagates unwrapped, and later uses of this class then fail with
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(except);
        }
    }
}
