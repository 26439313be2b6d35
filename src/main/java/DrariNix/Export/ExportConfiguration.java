package DrariNix.Export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;

public class ExportConfiguration
{
	public static final float DEFAULT_LEFT_MARGIN = 0.5f;
	public static final float DEFAULT_RIGHT_MARGIN = 0.25f;
	public static final float DEFAULT_TOP_MARGIN = 0.5f;
	public static final float DEFAULT_BOTTOM_MARGIN = 0.5f;
	public static final float DEFAULT_FOOTER_MARGIN = 0.25f;

	public static final boolean DEFAULT_INCLUDE_LOGO = true;
	public static final boolean DEFAULT_INCLUDE_HEADER = true;
	public static final boolean DEFAULT_INCLUDE_LINE_SEPARATOR = false;
	public static final boolean DEFAULT_REPEAT_HEADER = true;
	public static final String DEFAULT_REPORT_TITLE = "";

	public static final HeaderFieldType DEFAULT_PROMINENT_FIELD =
					HeaderFieldType.STUDY_DESCRIPTION;

	/**
	 * Header fields for the left column, top to bottom. The constructor wraps this array with
	 * Arrays.asList, so the list is fixed-size and writes through to this shared public array
	 * until setHeaderFields replaces it.
	 */
	public static final HeaderFieldType[] DEFAULT_COLUMN_1_FIELDS =
					{
									HeaderFieldType.ACCESSION,
									HeaderFieldType.MODALITY,
									HeaderFieldType.REQUESTED_PROCEDURE_ID,
									HeaderFieldType.PATIENT_NAME,
									HeaderFieldType.PATIENT_DATE_OF_BIRTH,
									HeaderFieldType.REFERING_PHYSICIAN,
									HeaderFieldType.STUDY_DATE,
					};

	/**
	 * The right column starts empty, so by default every header field except the prominent one
	 * sits in the first column.
	 */
	public static final HeaderFieldType[] DEFAULT_COLUMN_2_FIELDS = new HeaderFieldType[] { };

	private float mLeftMargin;
	private float mRightMargin;
	private float mTopMargin;
	private float mBottomMargin;
	private float mFooterMargin;

	private boolean mIncludeLogo;
	private boolean mIncludeHeader;
	private boolean mIncludeLineSeparator;
	private boolean mRepeatHeader;
	/**
	 * Keys are HeaderColumnType and values are Lists of HeaderFieldType. The constructor fills
	 * both known columns, so getHeaderFields never sees a missing entry for FIRST_COLUMN or
	 * SECOND_COLUMN.
	 */
	private Map mColumnToHeaderFieldListMap = new HashMap();
	private HeaderFieldType mProminentHeaderField;
	private String mReportTitle;
	/**
	 * Keys are HeaderFieldType and values are label strings. This map starts empty and only grows,
	 * because setHeaderFieldLabels merges into it.
	 */
	private Map mHeaderFieldToLabelMap = new HashMap();

	/**
	 * Every setting begins at its DEFAULT_ constant except the report title, which stays null
	 * until setReportTitle is called; DEFAULT_REPORT_TITLE is never applied here.
	 */
	public ExportConfiguration()
	{
		mLeftMargin = DEFAULT_LEFT_MARGIN;
		mRightMargin = DEFAULT_RIGHT_MARGIN;
		mTopMargin = DEFAULT_TOP_MARGIN;
		mBottomMargin = DEFAULT_BOTTOM_MARGIN;
		mFooterMargin = DEFAULT_FOOTER_MARGIN;
		mIncludeLogo = DEFAULT_INCLUDE_LOGO;
		mIncludeHeader = DEFAULT_INCLUDE_HEADER;
		mRepeatHeader = DEFAULT_REPEAT_HEADER;
		mIncludeLineSeparator = DEFAULT_INCLUDE_LINE_SEPARATOR;
		mProminentHeaderField = DEFAULT_PROMINENT_FIELD;

		// Configure default header fields
		mColumnToHeaderFieldListMap.put(HeaderColumnType.FIRST_COLUMN,
						Arrays.asList(DEFAULT_COLUMN_1_FIELDS));
		// Both columns are filled here, so a reader of the map can rely on a list being present
		// for each column.
		mColumnToHeaderFieldListMap.put(HeaderColumnType.SECOND_COLUMN,
						Arrays.asList(DEFAULT_COLUMN_2_FIELDS));
	}

	/**
	 * @return Returns the bottomMargin.
	 */
	public float getBottomMargin()
	{
		return mBottomMargin;
	}

	/**
	 * @param bottomMargin The bottomMargin to set.
	 */
	public void setBottomMargin(float bottomMargin)
	{
		this.mBottomMargin = bottomMargin;
	}

	/**
	 * @return Returns the footerMargin.
	 */
	public float getFooterMargin()
	{
		return mFooterMargin;
	}

	/**
	 * @param footerMargin The footerMargin to set.
	 */
	public void setFooterMargin(float footerMargin)
	{
		this.mFooterMargin = footerMargin;
	}

	/**
	 * @return Returns the leftMargin.
	 */
	public float getLeftMargin()
	{
		return mLeftMargin;
	}

	/**
	 * @param leftMargin The leftMargin to set.
	 */
	public void setLeftMargin(float leftMargin)
	{
		this.mLeftMargin = leftMargin;
	}

	/**
	 * @return Returns the rightMargin.
	 */
	public float getRightMargin()
	{
		return mRightMargin;
	}

	/**
	 * @param rightMargin The rightMargin to set.
	 */
	public void setRightMargin(float rightMargin)
	{
		this.mRightMargin = rightMargin;
	}

	/**
	 * @return Returns the topMargin.
	 */
	public float getTopMargin()
	{
		return mTopMargin;
	}

	/**
	 * @param topMargin The topMargin to set.
	 */
	public void setTopMargin(float topMargin)
	{
		this.mTopMargin = topMargin;
	}

	/**
	 * @return Returns the includeLogo.
	 */
	public boolean includeLogo()
	{
		return mIncludeLogo;
	}

	/**
	 * @param includeLogo The includeLogo to set.
	 */
	public void setIncludeLogo(boolean includeLogo)
	{
		this.mIncludeLogo = includeLogo;
	}

	/**
	 * @return Returns the reportTitle.
	 */
	public String getReportTitle()
	{
		return mReportTitle;
	}

	/**
	 * @param reportTitle The reportTitle to set.
	 */
	public void setReportTitle(String reportTitle)
	{
		this.mReportTitle = reportTitle;
	}

	/**
	 * @return Returns the includeHeader.
	 */
	public boolean includeHeader()
	{
		return mIncludeHeader;
	}

	/**
	 * @param includeHeader The includeHeader to set.
	 */
	public void setIncludeHeader(boolean includeHeader)
	{
		this.mIncludeHeader = includeHeader;
	}

	/**
	 * @return Whether the header should repeat on subsequent pages.
	 */
	public boolean repeatHeader()
	{
		return mRepeatHeader;
	}

	/**
	 * @param repeatHeader - Whether to repeat the header on subsequent pages.
	 */
	public void setRepeatHeader(boolean repeatHeader)
	{
		this.mRepeatHeader = repeatHeader;
	}

	/**
	 * Specifies whether to include a line separator.
	 * @param includeLineSeparator True to include the line separator.
	 */
	public void setIncludeLineSeparator(boolean includeLineSeparator)
	{
		this.mIncludeLineSeparator = includeLineSeparator;
	}

	/**
	 * @return True if the line separator is to be included.
	 */
	public boolean includeLineSeparator()
	{
		return mIncludeLineSeparator;
	}

	/**
	 * @return The header field to be displayed in a prominent location.
	 */
	public HeaderFieldType getProminentHeaderField()
	{
		return mProminentHeaderField;
	}

	/**
	 * @param prominentField - The header field to be displayed in a prominent
	 * location.
	 */
	public void setProminentHeaderField(HeaderFieldType prominentField)
	{
		mProminentHeaderField = prominentField;
	}

	/**
	 * Configures the header fields to be included in the header, in order of appearance, for the
	 *    specified column.
	 * @param headerFieldList - The list of header fields to include.
	 * @param column - The header column.
	 */
	public void setHeaderFields(List headerFieldList, HeaderColumnType column)
	{
		// The list is copied, so later changes to the caller's list do not reach this
		// configuration. A null list throws NullPointerException from the ArrayList constructor.
		// Calling this again for the same column replaces the earlier list.
		mColumnToHeaderFieldListMap.put(column, new ArrayList(headerFieldList));
	}

	/**
	 * Returns the list of configured header fields, in order of appearance, for
	 *  the specified column.
	 * @param column - The column.
	 * @return The list of configured header fields, in order of appearance.
	 */
	public List getHeaderFields(HeaderColumnType column)
	{
		// Callers get a read-only view, so they cannot reorder or edit a column except through
		// setHeaderFields. A column with no entry leads to wrapping null, which throws
		// NullPointerException.
		return Collections.unmodifiableList((List) mColumnToHeaderFieldListMap.get(column));
	}

	/**
	 * Associates user-specified labels with the set of known header fields.
	 * @param headerFieldLabels - A map of header field types to their corresponding labels.
	 */
	public void setHeaderFieldLabels(Map headerFieldLabels)
	{
		// This merges into the existing labels and does not replace them: fields missing from the
		// argument keep their earlier labels, and a key that appears again overwrites its old
		// label.
		mHeaderFieldToLabelMap.putAll(headerFieldLabels);
	}

	/**
	 * @return A map of the labels associated with the various header fields.
	 */
	public Map getHeaderFieldLabels()
	{
		// This is a read-only view, not a copy, so later calls to setHeaderFieldLabels show up in
		// a map that was returned earlier.
		return Collections.unmodifiableMap(mHeaderFieldToLabelMap);
	}

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	// Only margins and flags are printed. The title, the prominent field, the column lists and
    	// the labels are left out of this text.
    	StringBuffer sb = new StringBuffer();
    	sb.append("ReportViewerExport configuration: margins (left, right, top bottom, footer) =(")
        	.append(mLeftMargin).append(",").append(mRightMargin).append(",")
        	.append(mTopMargin).append(",").append(mBottomMargin).append(",")
        	.append(mFooterMargin).append("), ").append("includes logo:")
        	.append(mIncludeLogo).append(", ").append("includes header:")
        	.append(mIncludeHeader).append(", ").append("repeat header: ")
        	.append(mRepeatHeader).append(", ")
        	.append("Line separator: ").append(mIncludeLineSeparator).append(", ");

		return sb.toString();
    }

	/**
	 * Encapsulates a column in the patient/order header.
	 */
	public static class HeaderColumnType extends Enum
	{
		/**
			 * Left column.
			 */
		public static final HeaderColumnType FIRST_COLUMN = new HeaderColumnType("0");
		/**
			 * Right column.
			 */
		public static final HeaderColumnType SECOND_COLUMN = new HeaderColumnType("1");
		/**
		 * This list is created lazily inside the constructor. The static constants are built
		 * before this field could be set to anything, so an initializer here would run after them
		 * and wipe out what they added.
		 */
		private static List mKnownHeaderColumnTypes;

		/**
		 * @param name - Column name.
		 */
		private HeaderColumnType(String name)
		{
			super(name);
			// The first constant built finds the list null and creates it, and every later
			// constant adds itself to it.
			if (mKnownHeaderColumnTypes == null)
			{
				mKnownHeaderColumnTypes = new ArrayList();
			}
			mKnownHeaderColumnTypes.add(this);
		}

		/**
		 * @param name - The column name
		 * @return The column.
		 */
		public static HeaderColumnType getInstance(String name)
						throws InvalidHeaderColumnTypeException
		{
			HeaderColumnType column;

			// getEnum returns null for a name with no matching constant. contains(null) is then
			// false, so an unknown name fails with the exception below and does not return null.
			column = (HeaderColumnType) getEnum(HeaderColumnType.class, name);
			if (!mKnownHeaderColumnTypes.contains(column))
			{
				throw new InvalidHeaderColumnTypeException("Invalid ["
								+ name + "] column ");
			}
			return column;
		}
	}

	/**
	 * Exception to signal that an invalid header column type was found.
	 */
	public static class InvalidHeaderColumnTypeException extends Exception
	{
		/**
		 * @param message - Exception message
		 */
		public InvalidHeaderColumnTypeException(String message)
		{
			super(message);
		}
	}

	/**
	 * Encapsulates the different Types of fields in a patient/order header.
	 */
	public static class HeaderFieldType extends Enum
	{
		/**
		 * Patient
		 */
		public static final HeaderFieldType PATIENT_NAME = new HeaderFieldType("Patient");
		/**
		 * PatientDOB
		 */
		public static final HeaderFieldType PATIENT_DATE_OF_BIRTH
						= new HeaderFieldType("PatientDOB");
		/**
		 * PatientID
		 */
		public static final HeaderFieldType PATIENT_ID = new HeaderFieldType("PatientID");
		/**
		 * ReferingPhysician
		 */
		public static final HeaderFieldType REFERING_PHYSICIAN
						= new HeaderFieldType("ReferingPhysician");
		/**
		 * Organization
		 */
		public static final HeaderFieldType ORGANIZATION = new HeaderFieldType("Organization");
		/**
		 * StudyDate
		 */
		public static final HeaderFieldType STUDY_DATE = new HeaderFieldType("StudyDate");
		/**
		 * Accession
		 */
		public static final HeaderFieldType ACCESSION = new HeaderFieldType("Accession");
		/**
		 * RequestedProcedureID
		 */
		public static final HeaderFieldType REQUESTED_PROCEDURE_ID
						= new HeaderFieldType("RequestedProcedureID");
		/**
		 * StudyDescription
		 */
		public static final HeaderFieldType STUDY_DESCRIPTION
						= new HeaderFieldType("StudyDescription");
		/**
		 * Modality
		 */
		public static final HeaderFieldType MODALITY = new HeaderFieldType("Modality");
		/**
		 * ReportingMD
		 */
		public static final HeaderFieldType REPORTING_MD = new HeaderFieldType("ReportingMD");
		/**
		 * DictatedStudyDate
		 */
		public static final HeaderFieldType DICTATED_STUDY_DATE
						= new HeaderFieldType("DictatedStudyDate");

		/**
		 * This is filled lazily from the constructor for the same reason as the column list: the
		 * constants above are created first in static initialization order.
		 */
		private static List mKnownHeaderFieldTypes;

		/**
		 * @param name - Header field name
		 */
		private HeaderFieldType(String name)
		{
			super(name);
			// The first HeaderFieldType constant creates the list, and each constant registers
			// itself in declaration order.
			if (mKnownHeaderFieldTypes == null)
			{
				mKnownHeaderFieldTypes = new ArrayList();
			}
			mKnownHeaderFieldTypes.add(this);
		}

		/**
		 * @param name - Header field name
		 * @return The header field.
		 */
		public static HeaderFieldType getInstance(String name)
						throws InvalidHeaderFieldTypeException
		{
			HeaderFieldType type;

			// An unknown name gives null here, and the membership check below turns that null into
			// InvalidHeaderFieldTypeException.
			type = (HeaderFieldType)getEnum(HeaderFieldType.class, name);
			if (!mKnownHeaderFieldTypes.contains(type))
			{
				throw new InvalidHeaderFieldTypeException("Unknown [" + name
								+ "] header field type");
			}
			return type;
		}
	}

	/**
	 * Exception to signal that an unknown header field type was found.
	 */
	public static class InvalidHeaderFieldTypeException extends Exception
	{
		/**
		 * @param message - Exception message
		 */
		public InvalidHeaderFieldTypeException(String message)
		{
			super(message);
		}
	}
}
