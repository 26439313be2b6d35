/*
 * Exposes a caller-supplied map as a data model. setProperty writes each value under its
 * property's name. getProperty reads a value back in one of two ways: a single entry converted by
 * translate, or, for percentiles and the multi-valued geometry attributes, a list gathered from
 * several separately named keys by getListAllRequired. The map is held by reference, so this model
 * and the code that passed it in see the same contents. getProperties reports the fixed property
 * list, not the keys actually present in the map.
 */
package com.syrobex.viewer.dicomstorage.database;

import DataModels.ModelProperty;
import DataModels.ObservableDataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data model whose properties are read from and written to a backing map.
 */
public class DicomStorageDataModel extends ObservableDataModel {

  /**
   * These model-only properties sit at the end of PROPERTIES next to the DICOM attributes, and
   * getProperty returns their stored values without conversion.
   */
  public static final ModelProperty SOURCE_AE_TITLE = new ModelProperty(String.class, "SourceAETitle", "Source Application Entity Title");
  
  public static final ModelProperty PERCENTILES = new ModelProperty(List.class, "Percentiles", "Percentiles");

  public static final ModelProperty LAST_INSTANCE_RECEIVE_DATE = new ModelProperty(Date.class, "LastInstanceReceiveDate", "Last Instance Receive Date");

  /**
   * getProperties returns this fixed list; it is wrapped unmodifiable so callers cannot add or
   * remove entries.
   */
  private static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] {
      DicomAttribute.StudyInstanceUID, DicomAttribute.PatientID, DicomAttribute.PatientName, DicomAttribute.PatientBirthDate, 
      DicomAttribute.PatientBirthTime, DicomAttribute.PatientSex, DicomAttribute.PatientAge, DicomAttribute.StudyDate,
      DicomAttribute.StudyTime, DicomAttribute.AccessionNumber, DicomAttribute.StudyID, DicomAttribute.ReferringPhysiciansName, 
      DicomAttribute.StudyDescription, DicomAttribute.NumberOfStudyRelatedSeries, DicomAttribute.ModalitiesInStudy,
      DicomAttribute.SeriesInstanceUID, DicomAttribute.StudyInstanceUID, DicomAttribute.Modality, DicomAttribute.SeriesNumber, 
      DicomAttribute.ProtocolName, DicomAttribute.SeriesDescription, DicomAttribute.BodyPartExamined, DicomAttribute.ViewPosition, 
      DicomAttribute.ScheduledProcedureStepID, DicomAttribute.Laterality, DicomAttribute.SeriesDate, DicomAttribute.SeriesTime,
      DicomAttribute.RequestedProcedureID, DicomAttribute.RequestAttributesSequence, DicomAttribute.PerformedProcedureStepStartDate, 
      DicomAttribute.PerformedProcedureStepStartTime, DicomAttribute.NumberOfSeriesRelatedImages, DicomAttribute.SOPInstanceUID,
      DicomAttribute.Rows, DicomAttribute.Columns, DicomAttribute.WindowCenter, DicomAttribute.WindowWidth, 
      DicomAttribute.PixelAspectRatio, DicomAttribute.ImagePositionPatient, DicomAttribute.ImageOrientationPatient, 
      DicomAttribute.PixelSpacing, DicomAttribute.ImagerPixelSpacing, DicomAttribute.PatientOrientation, 
      DicomAttribute.InstanceNumber, DicomAttribute.NumberOfFrames, DicomAttribute.PhotometricInterpretation, DicomAttribute.EchoNumber, 
      DicomAttribute.RescaleSlope, DicomAttribute.RescaleIntercept, DicomAttribute.PixelRepresentation, DicomAttribute.PlanarConfiguration, 
      DicomAttribute.BitsAllocated, DicomAttribute.BitsStored, DicomAttribute.HighBit, DicomAttribute.SmallestImagePixelValue, 
      DicomAttribute.LargestImagePixelValue, DicomAttribute.FrameOfReferenceUID, SOURCE_AE_TITLE, PERCENTILES, LAST_INSTANCE_RECEIVE_DATE
  }));
  
  /**
   * getProperty reads these map keys in order to build the percentiles list, so a complete result
   * has six entries in exactly this order.
   */
  private static final String[] PERCENTILES_KEYS = new String[] { "PercentilesP1", "PercentilesP5", "PercentilesP10",
      "PercentilesP90", "PercentilesP95", "PercentilesP99" };

  private static final String[] PIXEL_ASPECT_RATIO_KEYS = new String[] { "PixelAspectRatioHorizontal", "PixelAspectRatioVertical" };

  private static final String[] IMAGE_POSITION_PATIENT_KEYS = new String[] { "ImagePositionPatientX",
      "ImagePositionPatientY", "ImagePositionPatientZ" };

  /**
   * The row direction comes first and then the column direction, so the list from getProperty is
   * ordered rowX, rowY, rowZ, columnX, columnY, columnZ.
   */
  private static final String[] IMAGE_ORIENTATION_PATIENT_KEYS = new String[] { "ImageOrientationPatientRowX",
      "ImageOrientationPatientRowY", "ImageOrientationPatientRowZ", "ImageOrientationPatientColumnX",
      "ImageOrientationPatientColumnY", "ImageOrientationPatientColumnZ" };

  private static final String[] PIXEL_SPACING_KEY = new String[] { "PixelSpacingRow", "PixelSpacingColumn" };

  private static final String[] IMAGER_PIXEL_SPACING_KEYS = new String[] { "ImagerPixelSpacingRow",
      "ImagerPixelSpacingColumn" };

  private static final String[] PATIENT_ORIENTATION_KEYS = new String[] { "PatientOrientationRow",
      "PatientOrientationColumn" };

  /**
   * Keys are either property names or the component keys listed above.
   */
  private Map mMap;
  
  public DicomStorageDataModel(Map map) {
    // No copy is taken, so changes made to the map through either side are visible to the other.
    mMap = map;
  }
  
  public void setProperty(ModelProperty modelProperty, Object propertyValue) throws IllegalArgumentException {
    // The value is stored under getName() as given, without conversion and without splitting it
    // into the component keys.
    mMap.put(modelProperty.getName(), propertyValue);
  }

  public Object getProperty(ModelProperty modelProperty) throws IllegalArgumentException {
    // Properties are matched by reference, so only these exact constants take the special paths;
    // the list-valued ones return a list or null and never pass through translate.
    if (modelProperty == PERCENTILES) {
      return getListAllRequired(PERCENTILES_KEYS);
    } else if (modelProperty == SOURCE_AE_TITLE) {
      return mMap.get(SOURCE_AE_TITLE.getName());
    } else if (modelProperty == LAST_INSTANCE_RECEIVE_DATE) {
      return mMap.get(LAST_INSTANCE_RECEIVE_DATE.getName());
    } else if (modelProperty == DicomAttribute.PixelAspectRatio) {
      return getListAllRequired(PIXEL_ASPECT_RATIO_KEYS);
    } else if (modelProperty == DicomAttribute.ImagePositionPatient) {
      return getListAllRequired(IMAGE_POSITION_PATIENT_KEYS);
    } else if (modelProperty == DicomAttribute.ImageOrientationPatient) {
      return getListAllRequired(IMAGE_ORIENTATION_PATIENT_KEYS);
    } else if (modelProperty == DicomAttribute.PixelSpacing) {
      return getListAllRequired(PIXEL_SPACING_KEY);
    } else if (modelProperty == DicomAttribute.ImagerPixelSpacing) {
      return getListAllRequired(IMAGER_PIXEL_SPACING_KEYS);
    } else if (modelProperty == DicomAttribute.PatientOrientation) {
      return getListAllRequired(PATIENT_ORIENTATION_KEYS);
    }

    // Every other property is one map entry, looked up by its name and converted to the declared
    // type.
    String key = modelProperty.getName();
    return translate(modelProperty, mMap.get(key));
  }

  public Collection getProperties() {
    return PROPERTIES;
  }
  
  /**
   * Converts a stored value to the property's declared type: a list for a non-list property is
   * joined with ", ", and any other value for a String property becomes its text.
   */
  private Object translate(ModelProperty modelProperty, Object value) {
    // A missing key gives null instead of a conversion.
    if (value == null) {
      return null;
    }
    // A value that already has the declared type, or passes no check below, comes back unchanged.
    if (modelProperty.getValueClass().isInstance(value)) {
      return value;
    } else if (value instanceof List) {
      // Example: for a String property holding a list of 2 and 3, the loop builds "2" and then "2,
      // 3"; an empty list gives the empty string. A list stored for an Integer property also ends
      // up as a String here.
      String concatString = "";
      List list = (List) value;
      Iterator it = list.iterator();
      while (it.hasNext()) {
        // A separator is added once the text is non-empty, so no trailing comma is left.
        if (concatString.length() != 0) {
          concatString += ", ";
        }
        concatString += it.next();
      }
      return concatString;
    } else if (modelProperty.getValueClass().equals(String.class)) {
      // Only non-list values reach this branch; for example, an Integer 5 stored for a String
      // property becomes "5".
      return value.toString();
    }
    
    // No conversion was available.
    return value;
  }
  
  /**
   * Collects the values for keys in array order, and returns null as soon as any key is absent, so
   * a partial list is never returned. Example: if PixelSpacingRow is present but
   * PixelSpacingColumn is missing, the result is null rather than a one-item list.
   */
  private List getListAllRequired(String[] keys) {
    List list = new ArrayList();
    for (int i = 0; i < keys.length; i++) {
      Object value = mMap.get(keys[i]);
      if (value == null) {
        return null;
      } else {
        list.add(value);
      }
    }
    return list;
  }

}
