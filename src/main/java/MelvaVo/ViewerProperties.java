/*
 * Defines the fixed set of properties for viewer settings held in a map model: state selection,
 * file path, internet connection type, proxy and port, workstation name, and validation. Each
 * ModelProperty pairs a class with two strings built from the same words, one compact and one
 * spaced. Some of these strings carry ProductInfo.PROPERTY_PREFIX; the connection and workstation
 * ones do not. getProperties hands out ALL_PROPERTIES, an unmodifiable list in the order the
 * properties are declared.
 */
package MelvaVo;

import DataModels.MapDataModel;
import DataModels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ViewerProperties extends MapDataModel {
   public static final TypeTokenA stateTypeToken = new TypeTokenA() {};
   public static final TypeTokenA pathTypeToken = new TypeTokenA() {};
   public static final TypeTokenB connTypeToken = new TypeTokenB() {};
   public static final TypeTokenB proxyTypeToken = new TypeTokenB() {};
   public static final TypeTokenB portTypeToken = new TypeTokenB() {};
   /**
    * Each class is looked up by name the first time it is needed and kept in a static field. For
    * example, FILE_PATH looks up stringClass, and the proxy, port and workstation properties reuse
    * it.
    */
   public static final ModelProperty STATE_SELECTION = new ModelProperty(ViewerProperties.stateSelectionClass == null ? (ViewerProperties.stateSelectionClass = classForName("MelvaVo.TypeTokenA")) : ViewerProperties.stateSelectionClass,
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append("StateSelection").toString(),
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append(" State Selection").toString());
   public static final ModelProperty FILE_PATH = new ModelProperty(ViewerProperties.stringClass == null ? (ViewerProperties.stringClass = classForName("java.lang.String")) : ViewerProperties.stringClass,
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append("FilePath").toString(),
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append(" File Path").toString());
   public static final ModelProperty INTERNET_CONNECTION_TYPE = new ModelProperty(ViewerProperties.connectionTypeClass == null ? (ViewerProperties.connectionTypeClass = classForName("MelvaVo.TypeTokenB")) : ViewerProperties.connectionTypeClass,
         "InternetConnectionType", "Internet Connection Type");
   public static final ModelProperty INTERNET_CONNECTION_PROXY = new ModelProperty(ViewerProperties.stringClass == null ? (ViewerProperties.stringClass = classForName("java.lang.String")) : ViewerProperties.stringClass,
         "InternetConnectionProxy", "Internet Connection Proxy");
   public static final ModelProperty INTERNET_CONNECTION_PORT = new ModelProperty(ViewerProperties.stringClass == null ? (ViewerProperties.stringClass = classForName("java.lang.String")) : ViewerProperties.stringClass,
         "InternetConnectionPort", "Internet Connection Port");
   public static final ModelProperty WORKSTATION_NAME = new ModelProperty(ViewerProperties.stringClass == null ? (ViewerProperties.stringClass = classForName("java.lang.String")) : ViewerProperties.stringClass,
         "WorkstationName", "Workstation Name");
   public static final ModelProperty VALIDATION = new ModelProperty(ViewerProperties.validationClass == null ? (ViewerProperties.validationClass = classForName("MelvaVo.LicenseState")) : ViewerProperties.validationClass,
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append("Validation").toString(),
         new StringBuffer().append(ProductInfo.PROPERTY_PREFIX).append(" Validation").toString());
   /**
    * Fixed and unmodifiable, so a new property has to be added here too. This is the order that
    * callers of getProperties see.
    */
   public static final List ALL_PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[]{STATE_SELECTION, FILE_PATH,
         INTERNET_CONNECTION_TYPE, INTERNET_CONNECTION_PROXY, INTERNET_CONNECTION_PORT, WORKSTATION_NAME, VALIDATION}));
   /**
    * These fields have no initializers, so the values stored while the properties above were being
    * built are not reset when static initialization reaches these declarations.
    */
   public static Class stateSelectionClass;
   public static Class stringClass;
   public static Class connectionTypeClass;
   public static Class validationClass;

   public final Collection getProperties() {
      // Every instance returns the same unmodifiable list.
      return ALL_PROPERTIES;
   }

   private static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // An unknown class name raises this Error during static initialization, which stops
         // ViewerProperties from initializing.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
}
