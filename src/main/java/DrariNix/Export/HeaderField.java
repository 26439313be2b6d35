package DrariNix.Export;

import DrariNix.Export.ExportConfiguration.HeaderFieldType;
import DrariNix.Gui.ReportViewer;
import DrariNix.Util.ReportViewerUtil;

import GartaTro.OrderHeader;
import GartaTro.Patient;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract header field class.
 */
public abstract class HeaderField
{
	/**
	 * The type is fixed at construction and is used as the map key in getAllHeaderFields, so it
	 * must not change. The label can change through setLabel.
	 */
	private final HeaderFieldType mType;
	private String mLabel;

	/**
	 * Constructor
	 */
	public HeaderField(HeaderFieldType type, String label)
	{
		mType = type;
		mLabel = label;
	}

	/**
	 * @return Header field type.
	 */
	public HeaderFieldType getType()
	{
		return mType;
	}

	/**
	 * @return Header field label.
	 */
	public String getLabel()
	{
		return mLabel;
	}

	/**
	 * Updates the label for this field.
	 * @param label - Label to set.
	 */
	public void setLabel(String label)
	{
		mLabel = label;
	}

	/**
	 * @param orderHeader - An OrderHeader instance.
	 * @param patient - A Patient instance.
	 * @return The value to display for this field within the specified patient/order header.
	 */
	public abstract String getValue(OrderHeader orderHeader, Patient patient);

	/**
	 * @return A map of the known header fields, keyed by HeaderFieldType.
	 */
	public static Map getAllHeaderFields()
	{
		// A new map with fresh field instances is built on every call, so changing a label through
		// setLabel affects only that caller's copy.
		Map knownHeaderFieldMap = new HashMap();

		// Each field is keyed by its own type. If two fields shared a type, the later one would
		// silently replace the earlier one.
		addDefaultHeaderField(new PatientNameField(), knownHeaderFieldMap);
		addDefaultHeaderField(new PatientDateOfBirthField(), knownHeaderFieldMap);
		addDefaultHeaderField(new PatientIdField(), knownHeaderFieldMap);
		addDefaultHeaderField(new ReferringPhysicianField(), knownHeaderFieldMap);
		addDefaultHeaderField(new OrganizationField(), knownHeaderFieldMap);
		addDefaultHeaderField(new StudyDateField(), knownHeaderFieldMap);
		addDefaultHeaderField(new AccessionNumberField(), knownHeaderFieldMap);
		addDefaultHeaderField(new RequestedProcedureIdField(), knownHeaderFieldMap);
		addDefaultHeaderField(new StudyDescriptionField(), knownHeaderFieldMap);
		addDefaultHeaderField(new ModalityField(), knownHeaderFieldMap);
		addDefaultHeaderField(new ReportingMDField(), knownHeaderFieldMap);
		addDefaultHeaderField(new DictatedStudyDateField(), knownHeaderFieldMap);

		return knownHeaderFieldMap;
	}

	private static void addDefaultHeaderField(
					HeaderField headerField, Map knownHeaderFieldMap)
	{
		// The key comes from the field itself, so callers cannot register a field under a type it
		// does not report.
		knownHeaderFieldMap.put(headerField.getType(), headerField);
	}

	/**
	 * Patient name field.
	 */
	public static class PatientNameField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public PatientNameField()
		{
			this("Patient");
		}

		/**
		 * Constructor using the specified label.
		 */
		public PatientNameField(String label)
		{
			super(HeaderFieldType.PATIENT_NAME, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// This needs a non-null patient. The order header is ignored.
			return patient.getName();
		}
	}

	/**
	 * Patient date of birth field.
	 */
	public static class PatientDateOfBirthField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public PatientDateOfBirthField()
		{
			this("Patient DOB");
		}

		/**
		 * Constructor using the specified label.
		 */
		public PatientDateOfBirthField(String label)
		{
			super(HeaderFieldType.PATIENT_DATE_OF_BIRTH, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// Birth date formatting, including what happens with a missing date, is left to
			// ReportViewer.
			return ReportViewer.formatPatientBirthDate(patient);
		}
	}

	/**
	 * Patient id field.
	 */
	public static class PatientIdField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public PatientIdField()
		{
			this("Patient ID");
		}

		/**
		 * Constructor using the specified label.
		 */
		public PatientIdField(String label)
		{
			super(HeaderFieldType.PATIENT_ID, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return patient.getId();
		}
	}

	/**
	 * Referring physician name field.
	 */
	public static class ReferringPhysicianField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public ReferringPhysicianField()
		{
			this("Referring Physician");
		}

		/**
		 * Constructor using the specified label.
		 */
		public ReferringPhysicianField(String label)
		{
			super(HeaderFieldType.REFERING_PHYSICIAN, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// This needs a non-null order header. A null physician is returned unchanged.
			return orderHeader.getReferringPhysician();
		}
	}

	/**
	 * Organization name field.
	 */
	public static class OrganizationField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public OrganizationField()
		{
			this("Organization");
		}

		/**
		 * Constructor using the specified label.
		 */
		public OrganizationField(String label)
		{
			super(HeaderFieldType.ORGANIZATION, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// Only this field and the dictated date replace a missing value with "Not available";
			// the other order header fields return null as is.
			return (orderHeader.getOrganization() != null)
				? orderHeader.getOrganization()
				: "Not available";
		}
	}

	/**
	 * Study date field.
	 */
	public static class StudyDateField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public StudyDateField()
		{
			this("Date of Study");
		}

		/**
		 * Constructor using the specified label.
		 */
		public StudyDateField(String label)
		{
			super(HeaderFieldType.STUDY_DATE, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// "UNKNOWN" is passed as the fallback text for ReportViewer to use when it cannot
			// produce a study date.
			return ReportViewer.formatOrderHeaderStudyDateTime(orderHeader, "UNKNOWN");
		}
	}

	/**
	 * Accession number field.
	 */
	public static class AccessionNumberField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public AccessionNumberField()
		{
			this("Accession Number");
		}

		/**
		 * Constructor using the specified label.
		 */
		public AccessionNumberField(String label)
		{
			super(HeaderFieldType.ACCESSION, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return orderHeader.getAccession();
		}
	}

	/**
	 * Requested procedure id field.
	 */
	public static class RequestedProcedureIdField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public RequestedProcedureIdField()
		{
			this("Requested Proc. ID");
		}

		/**
		 * Constructor using the specified label.
		 */
		public RequestedProcedureIdField(String label)
		{
			super(HeaderFieldType.REQUESTED_PROCEDURE_ID, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return orderHeader.getRequestedProcedureId();
		}
	}

	/**
	 * Study description field.
	 */
	public static class StudyDescriptionField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public StudyDescriptionField()
		{
			this("Study Description");
		}

		/**
		 * Constructor using the specified label.
		 */
		public StudyDescriptionField(String label)
		{
			super(HeaderFieldType.STUDY_DESCRIPTION, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return orderHeader.getDescription();
		}
	}

	/**
	 * Modality field.
	 */
	public static class ModalityField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public ModalityField()
		{
			this("Modality");
		}

		/**
		 * Constructor using the specified label.
		 */
		public ModalityField(String label)
		{
			super(HeaderFieldType.MODALITY, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return orderHeader.getModality();
		}
	}

	/**
	 * Reporting MD field.
	 */
	public static class ReportingMDField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public ReportingMDField()
		{
			this("Reporting MD");
		}

		/**
		 * Constructor using the specified label.
		 */
		public ReportingMDField(String label)
		{
			super(HeaderFieldType.REPORTING_MD, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			return orderHeader.getReportingMd();
		}
	}

	/**
	 * Dictated study date field.
	 */
	public static class DictatedStudyDateField extends HeaderField
	{
		/**
		 * Constructor
		 */
		public DictatedStudyDateField()
		{
			this("Dictated Study Date");
		}

		/**
		 * Constructor using the specified label.
		 */
		public DictatedStudyDateField(String label)
		{
			super(HeaderFieldType.DICTATED_STUDY_DATE, label);
		}

		/**
		 * @see DrariNix.Export.HeaderField#getValue(OrderHeader, Patient)
		 */
		public String getValue(OrderHeader orderHeader, Patient patient)
		{
			// A null date shows "Not available". Otherwise the Calendar's Date is formatted with
			// the shared default datetime format.
			return (orderHeader.getDictatedStudyDate() == null)
				? "Not available"
				: ReportViewerUtil.DEFAULT_DATETIME_FORMAT.format(
					orderHeader.getDictatedStudyDate().getTime());
		}
	}
}
