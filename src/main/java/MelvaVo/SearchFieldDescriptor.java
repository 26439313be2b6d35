/*
 * Pairs a DICOM attribute with the label shown for it in search fields. createForAttribute starts
 * from the attribute's own description. For the six attributes in FIELD_KEY_MAP, it looks up a
 * search field by key in an English search configuration built from the viewer preferences' search
 * form section, and takes that field's label when one exists. Missing preferences, backing-store
 * errors and control-file errors are traced and the default description is kept. toString returns
 * the label, so a descriptor can be displayed directly.
 */
package MelvaVo;

import GuiUtilities.Util.MissingPreferenceException;

import SoldeRo.Search.SearchConfiguration;
import SoldeRo.Search.SearchField;

import LandeNor.ControlFileException;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Hashtable;
import java.util.prefs.BackingStoreException;

public final class SearchFieldDescriptor
{
   public static final Hashtable FIELD_KEY_MAP;
   static
   {
      // Maps DicomAttribute constants to the keys used to find their fields in the search
      // configuration.
      FIELD_KEY_MAP = new Hashtable();
      FIELD_KEY_MAP.put(DicomAttribute.PatientID, "patientId");
      FIELD_KEY_MAP.put(DicomAttribute.PatientName, "patientName");
      FIELD_KEY_MAP.put(DicomAttribute.AccessionNumber, "accessionNumber");
      FIELD_KEY_MAP.put(DicomAttribute.ReferringPhysiciansName, "referringPhysician");
      FIELD_KEY_MAP.put(DicomAttribute.StudyDescription, "studyDescription");
      FIELD_KEY_MAP.put(DicomAttribute.SeriesDescription, "seriesDescription");
   }
   public DicomAttribute attribute;

   public String label;

   private SearchFieldDescriptor(DicomAttribute attribute)
   {
      this(attribute, attribute.getDescription());
   }

   private SearchFieldDescriptor(DicomAttribute attribute, String label)
   {
      this.attribute = attribute;
      this.label = label;
   }

   public final DicomAttribute getAttribute()
   {
      return attribute;
   }

   public final String getLabel()
   {
      return label;
   }

	public final String toString()
   {
      return label;
   }

   public static SearchFieldDescriptor createForAttribute(DicomAttribute attribute)
   {
      String label = attribute.getDescription();
      try
      {
         // Attributes not in the map skip the configuration lookup and keep their description.
         if (FIELD_KEY_MAP.containsKey(attribute))
         {
            SearchField field = new SearchConfiguration("en",
               ViewerPreferences.getInstance().getSearchFormSection())
               .getSearchField((String) FIELD_KEY_MAP.get(attribute));
            // A key with no matching field also keeps the default description.
            if (field != null)
            {
               label = field.getLabel();
            }
         }
      }
      catch (BackingStoreException e)
      {
         DebugLog.trace("No IntelePacs search configuration found in system preferences. "
            + "Using default search field description.");
      }
      catch (MissingPreferenceException e)
      {
         DebugLog.trace("No IntelePacs search configuration found in system preferences. "
            + "Using default search field description.");
      }
      catch (ControlFileException e)
      {
         DebugLog.trace("Search field description not found for "
            + attribute.getDescription()
            + ". Using default description.");
      }
      // Every path that reaches here, including each caught failure, builds the descriptor with
      // whichever label was settled on.
      return new SearchFieldDescriptor(attribute, label);
   }
}
