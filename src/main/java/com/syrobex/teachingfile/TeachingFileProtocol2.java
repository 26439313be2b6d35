package com.syrobex.teachingfile;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;

/**
 * Singleton protocol that maps each teaching-file domain class to its version 1 transfer object
 * class; the whole mapping is built once, in the constructor, when this class is initialized.
 */
public class TeachingFileProtocol2 extends AbstractProtocol
{
   /**
    * Created during static initialization, so any class named in the constructor that cannot be
    * found makes class initialization fail with NoClassDefFoundError.
    */
   private static final TeachingFileProtocol2 mInstance = new TeachingFileProtocol2();

   /**
    * Returned by getMinorVersion; changing it changes the minor version this protocol reports.
    */
   private static final String MINOR_VERSION = "1";


   // ************************************************************************
   //     Transfer Objects
   // ************************************************************************

   /** I am the cached TeachingCase transfer object 1 class. */
   static Class teachingCaseTransferObjectClass;

   /** I am the cached TeachingCase class. */
   static Class teachingCaseClass;

   /** I am the cached TeachingCollection transfer object 1 class. */
   static Class teachingCollectionTransferObjectClass;

   /** I am the cached TeachingCollection class. */
   static Class teachingCollectionClass;

   /** I am the cached SearchResult transfer object 1 class. */
   static Class searchResultTransferObjectClass;

   /** I am the cached SearchResult class. */
   static Class searchResultClass;

   /** I am the cached TeachingServerCapabilities transfer object 1 class. */
   static Class teachingServerCapabilitiesTransferObjectClass;

   /** I am the cached TeachingServerCapabilities class. */
   static Class teachingServerCapabilitiesClass;

   /** I am the cached TeachingSearchCapabilities transfer object 1 class. */
   static Class teachingSearchCapabilitiesTransferObjectClass;

   /** I am the cached TeachingSearchCapabilities class. */
   static Class teachingSearchCapabilitiesClass;

   /** I am the cached KeywordMatches transfer object 1 class. */
   static Class keywordMatchesTransferObjectClass;

   /** I am the cached KeywordMatches class. */
   static Class keywordMatchesClass;

   /** I am the cached Series transfer object 1 class. */
   static Class seriesTransferObjectClass;

   /** I am the cached Series class. */
   static Class seriesClass;

   /** I am the cached Term transfer object 1 class. */
   static Class termTransferObjectClass;

   /** I am the cached Term class. */
   static Class termClass;

   /** I am the cached Clause transfer object 1 class. */
   static Class clauseTransferObjectClass;

   /** I am the cached Clause class. */
   static Class clauseClass;

   /** I am the cached Match transfer object 1 class. */
   static Class matchTransferObjectClass;

   /** I am the cached Match class. */
   static Class matchClass;

   /** I am the cached SearchModelProperty transfer object 1 class. */
   static Class searchModelPropertyTransferObjectClass;

   /** I am the cached SearchModelProperty class. */
   static Class searchModelPropertyClass;


   // ************************************************************************
   //     Services
   // ************************************************************************

   /** I am the cached TeachingFileServices2 class. */
   static Class teachingFileServicesClass;


   /**
    * Each call pairs a domain class with its transfer object class; every class is loaded by name
    * and cached in its static field the first time, so a second construction would reuse the
    * loaded classes.
    */
   private TeachingFileProtocol2()
   {
      /*
      ** Initialize transfer objects
      */

      addTransferClass( (teachingCaseClass == null ? (teachingCaseClass = loadClass("com.syrobex.datamodels.teachingfile.TeachingCase")) : teachingCaseClass),
                        (teachingCaseTransferObjectClass == null ? (teachingCaseTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCaseTransferObject1" )) : teachingCaseTransferObjectClass ));


      addTransferClass( (teachingCollectionClass == null ? (teachingCollectionClass = loadClass("com.syrobex.datamodels.teachingfile.TeachingCollection")) : teachingCollectionClass),
                        (teachingCollectionTransferObjectClass == null ? (teachingCollectionTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingCollectionTransferObject1" )) : teachingCollectionTransferObjectClass ));


      addTransferClass( (searchResultClass == null ? (searchResultClass = loadClass("com.syrobex.datamodels.teachingfile.SearchResult")) : searchResultClass),
                        (searchResultTransferObjectClass == null ? (searchResultTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.SearchResultTransferObject1" )) : searchResultTransferObjectClass ));


      addTransferClass( (teachingServerCapabilitiesClass == null ? (teachingServerCapabilitiesClass = loadClass("com.syrobex.datamodels.teachingfile.TeachingServerCapabilities")) : teachingServerCapabilitiesClass),
                        (teachingServerCapabilitiesTransferObjectClass == null ? (teachingServerCapabilitiesTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingServerCapabilitiesTransferObject1" )) : teachingServerCapabilitiesTransferObjectClass ));


      addTransferClass( (teachingSearchCapabilitiesClass == null ? (teachingSearchCapabilitiesClass = loadClass("com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities")) : teachingSearchCapabilitiesClass),
                        (teachingSearchCapabilitiesTransferObjectClass == null ? (teachingSearchCapabilitiesTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.TeachingSearchCapabilitiesTransferObject1" )) : teachingSearchCapabilitiesTransferObjectClass ));


      addTransferClass( (keywordMatchesClass == null ? (keywordMatchesClass = loadClass("com.syrobex.datamodels.teachingfile.KeywordMatches")) : keywordMatchesClass),
                        (keywordMatchesTransferObjectClass == null ? (keywordMatchesTransferObjectClass = loadClass("com.syrobex.datamodels.teachingfile.transferobject.KeywordMatchesTransferObject1" )) : keywordMatchesTransferObjectClass ));


      // Series and the search framework classes come from packages outside teachingfile, while
      // their transfer objects live under com.syrobex.datamodels; both names must stay in step
      // with the real class locations or loading fails at startup.
      addTransferClass( (seriesClass == null ? (seriesClass = loadClass("DataModels.PatientModels.Series")) : seriesClass), (seriesTransferObjectClass == null ? (seriesTransferObjectClass = loadClass("com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1")) : seriesTransferObjectClass ));


      addTransferClass( (termClass == null ? (termClass = loadClass("DataModels.SearchFramework.Term")) : termClass),
                        (termTransferObjectClass == null ? (termTransferObjectClass = loadClass("com.syrobex.datamodels.search.transferobject.TermTransferObject1" )) : termTransferObjectClass ));


      addTransferClass( (clauseClass == null ? (clauseClass = loadClass("DataModels.SearchFramework.Clause")) : clauseClass),
                        (clauseTransferObjectClass == null ? (clauseTransferObjectClass = loadClass("com.syrobex.datamodels.search.transferobject.ClauseTransferObject1" )) : clauseTransferObjectClass ));


      addTransferClass( (matchClass == null ? (matchClass = loadClass("DataModels.SearchFramework.Match")) : matchClass),
                        (matchTransferObjectClass == null ? (matchTransferObjectClass = loadClass("com.syrobex.datamodels.search.transferobject.MatchTransferObject1" )) : matchTransferObjectClass ));


      addTransferClass( (searchModelPropertyClass == null ? (searchModelPropertyClass = loadClass("DataModels.SearchFramework.SearchModelProperty")) : searchModelPropertyClass),
                        (searchModelPropertyTransferObjectClass == null ? (searchModelPropertyTransferObjectClass = loadClass("com.syrobex.datamodels.search.transferobject.SearchModelPropertyTransferObject1" )) : searchModelPropertyTransferObjectClass ));
   }


   /**
    * Always returns the one instance built at class initialization; no other instance can be made
    * because the constructor is private.
    */
   public static TeachingFileProtocol2 getInstance()
   {
      return(mInstance);
   }


   /**
    * Loads the service class lazily on first call and caches it; unsynchronized, so two threads
    * may both load it, which only repeats the same lookup.
    */
   public Class getServiceClass()
   {
      return(teachingFileServicesClass == null ? (teachingFileServicesClass = loadClass("com.syrobex.teachingfile.TeachingFileServices2")) : teachingFileServicesClass );
   }


   public String getMinorVersion()
   {
      return(MINOR_VERSION);
   }


   /**
    * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException as cause, so
    * callers and static initializers need no checked-exception handling.
    */
   static Class loadClass(String className)
   {
      try
      {
         return(Class.forName(className));
      }
      catch( ClassNotFoundException exception )
      {
         NoClassDefFoundError error = new NoClassDefFoundError();

         error.initCause(exception);

         throw error;
      }
   }

}
