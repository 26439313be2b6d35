/*
 * Sets up a serialization protocol that pairs DICOM print and validation data-model classes with
 * their transfer-object classes. getInstance returns a single instance that is created eagerly.
 * Its constructor loads each class by name, caches it in a static field and registers each of the
 * eight pairs with the inherited addTransferClass.
 */
package Viewer.DicomPrint;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;

public class DicomPrintProtocol1 extends AbstractProtocol
{
    /**
     * Created during class initialization, so the first getInstance call already gets a fully
     * registered protocol.
     */
    private static final DicomPrintProtocol1 mInstance = new DicomPrintProtocol1();

    /**
     * Reports "2" as the minor version.
     */
    public String getMinorVersion() {
        return "2";
    }
    
    public Class getServiceClass() {
        return null;
    }
    
    public static DicomPrintProtocol1 getInstance() {
        return mInstance;
    }

    /**
     * These static fields have no initializers, so the class objects that the constructor caches
     * while mInstance is built are not reset later in class initialization. Each class is loaded
     * at most once.
     */
    public static Class dicomAttributeClass;
    public static Class dicomAttributeTransferObjectClass;
    public static Class printProtocolClass;
    public static Class printProtocolTransferObjectClass;
    public static Class printerConfigurationClass;
    public static Class printerConfigurationTransferObjectClass;
    public static Class printerClass;
    public static Class printerTransferObjectClass;
    public static Class dicomPrintRepositoryClass;
    public static Class dicomPrintRepositoryTransferObjectClass;
    public static Class compositeValidatorClass;
    public static Class compositeValidatorTransferObjectClass;
    public static Class valueInListValidatorClass;
    public static Class valueInListValidatorTransferObjectClass;
    public static Class valueInRangeValidatorClass;
    public static Class valueInRangeValidatorTransferObjectClass;

    /**
     * Private, so getInstance is the only way to get the protocol. Each call pairs a data-model
     * class (first argument) with its transfer-object class (second). A missing class name ends
     * construction with NoClassDefFoundError, which also makes initializing this class fail.
     */
    private DicomPrintProtocol1() {
        addTransferClass((dicomAttributeClass == null) ? (dicomAttributeClass = loadClass("com.syrobex.datamodels.dicom.DicomAttribute")) : dicomAttributeClass, (dicomAttributeTransferObjectClass == null) ? (dicomAttributeTransferObjectClass = loadClass("com.syrobex.datamodels.dicom.print.transferobject.DicomAttributeTransferObject1")) : dicomAttributeTransferObjectClass);
        addTransferClass((printProtocolClass == null) ? (printProtocolClass = loadClass("com.syrobex.datamodels.dicom.print.PrintProtocol")) : printProtocolClass, (printProtocolTransferObjectClass == null) ? (printProtocolTransferObjectClass = loadClass("com.syrobex.datamodels.dicom.print.transferobject.PrintProtocolTransferObject1")) : printProtocolTransferObjectClass);
        addTransferClass((printerConfigurationClass == null) ? (printerConfigurationClass = loadClass("com.syrobex.datamodels.dicom.print.PrinterConfiguration")) : printerConfigurationClass, (printerConfigurationTransferObjectClass == null) ? (printerConfigurationTransferObjectClass = loadClass("com.syrobex.datamodels.dicom.print.transferobject.PrinterConfigurationTransferObject1")) : printerConfigurationTransferObjectClass);
        addTransferClass((printerClass == null) ? (printerClass = loadClass("com.syrobex.datamodels.dicom.print.Printer")) : printerClass, (printerTransferObjectClass == null) ? (printerTransferObjectClass = loadClass("com.syrobex.datamodels.dicom.print.transferobject.PrinterTransferObject1")) : printerTransferObjectClass);
        addTransferClass((dicomPrintRepositoryClass == null) ? (dicomPrintRepositoryClass = loadClass("com.syrobex.datamodels.dicom.print.DicomPrintRepository")) : dicomPrintRepositoryClass, (dicomPrintRepositoryTransferObjectClass == null) ? (dicomPrintRepositoryTransferObjectClass = loadClass("com.syrobex.datamodels.dicom.print.transferobject.DicomPrintRepositoryTransferObject1")) : dicomPrintRepositoryTransferObjectClass);
        addTransferClass((compositeValidatorClass == null) ? (compositeValidatorClass = loadClass("com.syrobex.datamodels.validation.CompositeValidator")) : compositeValidatorClass, (compositeValidatorTransferObjectClass == null) ? (compositeValidatorTransferObjectClass = loadClass("com.syrobex.datamodels.validation.transferobject.CompositeValidatorTransferObject1")) : compositeValidatorTransferObjectClass);
        addTransferClass((valueInListValidatorClass == null) ? (valueInListValidatorClass = loadClass("com.syrobex.datamodels.validation.ValueInListValidator")) : valueInListValidatorClass, (valueInListValidatorTransferObjectClass == null) ? (valueInListValidatorTransferObjectClass = loadClass("com.syrobex.datamodels.validation.transferobject.ValueInListValidatorTransferObject1")) : valueInListValidatorTransferObjectClass);
        addTransferClass((valueInRangeValidatorClass == null) ? (valueInRangeValidatorClass = loadClass("com.syrobex.datamodels.validation.ValueInRangeValidator")) : valueInRangeValidatorClass, (valueInRangeValidatorTransferObjectClass == null) ? (valueInRangeValidatorTransferObjectClass = loadClass("com.syrobex.datamodels.validation.transferobject.ValueInRangeValidatorTransferObject1")) : valueInRangeValidatorTransferObjectClass);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as the
     * cause, so the conditional expressions in the constructor can call it directly.
     */
    public static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
