/*
 * Defines three fixed views of teaching case properties as commons-lang named enum constants, each
 * holding a display label, an ordered property list and the part of that list also found in
 * summaryFields. That part is computed once, in the constructor. Example: HISTORY's columns
 * contain ClinicalHistory but not Notes or ClinicalImpression, so its summary holds
 * ClinicalHistory alone, while ALL's summary holds all three.
 */
package MelvaVo;

import DataModels.ModelProperty;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

/**
 * Wrapper for sets of Teaching Case properties.
 * 
 */
public class TeachingCaseView extends org.apache.commons.lang.enums.Enum {
	
	/** Fields that are shown in the summary region. */
	public static final ModelProperty[] summaryFields = { TeachingCase.Property.ClinicalImpression, TeachingCase.Property.Notes, TeachingCase.Property.ClinicalHistory };
	
	/**
	 * The column arrays and summaryFields must stay above the constants below. Static fields
	 * initialise in source order, and the constructor reads summaryFields, which would still be
	 * null if the constants came first.
	 */
	private static final ModelProperty[] historyColumns = { TeachingCase.Property.CaseId,
		TeachingCase.Property.Description, TeachingCase.Property.Anatomy,
		TeachingCase.Property.ReasonForStudy, TeachingCase.Property.ClinicalHistory };
	
	private static final ModelProperty[] findingsColumns = { TeachingCase.Property.CaseId,
		TeachingCase.Property.Description, TeachingCase.Property.Anatomy,
		TeachingCase.Property.ReasonForStudy, TeachingCase.Property.ClinicalHistory };
	
	private static final ModelProperty[] allColumns = { TeachingCase.Property.CaseId,
		TeachingCase.Property.Description, TeachingCase.Property.Anatomy,
		TeachingCase.Property.Pathology, TeachingCase.Property.Keywords,
		TeachingCase.Property.ReasonForStudy, TeachingCase.Property.Diagnosis,
		TeachingCase.Property.AcrCodes, TeachingCase.Property.ClinicalHistory,
		TeachingCase.Property.ClinicalImpression, TeachingCase.Property.Notes,
		TeachingCase.Property.CreatedBy, TeachingCase.Property.CreatedOn,
		TeachingCase.Property.AccessLevel, TeachingCase.Property.LastModifiedBy,
		TeachingCase.Property.LastModifiedOn };
	
	public static final TeachingCaseView HISTORY = new TeachingCaseView("history", "History", historyColumns);
	public static final TeachingCaseView FINDINGS = new TeachingCaseView("findings", "Key Images", findingsColumns);
	public static final TeachingCaseView ALL = new TeachingCaseView("all", "All Details", allColumns);
	
	/** A nice name for display in the UI. */
	public final String displayName;
	
	/** A set of associated model properties. */
	public final Collection properties;
	
	/** Just the subset of fields used in the summary region. */
	public final Collection summaryProperties;
	
	public TeachingCaseView(String name, String label, ModelProperty[] properties) {
		super(name);
		this.displayName = label;
		this.properties = Arrays.asList(properties);
		// Arrays.asList gives a fixed-size list backed by the given array, so properties cannot
		// grow or shrink; the intersection is a separate collection.
		this.summaryProperties = CollectionUtils.intersection(this.properties, Arrays.asList(summaryFields));
	}
	
	public final String getDisplayName() {
		return displayName;
	}
	
	public final Collection getProperties() {
		return properties;
	}
	
	public final Collection getSummaryProperties() {
		return summaryProperties;
	}
}
