/*
 * Turns a one-clause search Match into a DICOM query object at the study or series level, and can
 * also build a series-level query for a single series UID. convertMatchExpression starts from a
 * template whose keys are preset to null, writes the level string, then passes every term of the
 * first clause to addTerm. addTerm looks up the operator's comparator in COMPARATOR_MAP, has
 * fixValue turn the term value into a DICOM value, and stores it. StudyDate terms become either a
 * single date or a range merged with any range already stored, so terms on that attribute combine
 * in clause order.
 */
package ZentaLia.Client;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Comparators.BeginsWith;
import DataModels.SearchFramework.Comparators.Equals;
import DataModels.SearchFramework.Comparators.GreaterThanEqual;
import DataModels.SearchFramework.Comparators.LessThanEqual;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import ZentaLia.Pacs.DicomComparable;

import LandeNor.DebugManager;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DDateRange;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Find utilities for working with Find objects.
 */
public class FindUtilities
{
	/**
	 * Maps each supported Operator to the DicomComparable that converts a term value; addTerm
	 * throws a RuntimeException for any operator missing from this map.
	 */
	public static final Map COMPARATOR_MAP;

	/**
	 * Flags passed to convertMatchExpression, where true selects the study-level template and the
	 * "STUDY" level string.
	 */
	private static final boolean SERIES_LEVEL = false;
	private static final boolean STUDY_LEVEL = true;

	/**
	 * Returns the term value unchanged, so any wildcards the caller put in it reach the query as
	 * written.
	 */
	private static final DicomComparable SIMPLE_MATCH_COMPARABLE = new DicomComparable()
	{
		public Object getDicomValue(final Object value)
		{
			return value;
		}
	};

	// Only uses the first value, wrapped in wildcards, for CONTAINSALL; any
	// further values are dropped.
	public static final DicomComparable CONTAINSALL = new DicomComparable()
	{
		public Object getDicomValue(final Object value)
		{
			// A single value X becomes "*X*"; if splitting yields no values, the key gets an empty
			// string instead.
			Set uniqueValues = Operator.splitOperand((String) value);
			if (uniqueValues.isEmpty())
			{
				return "";
			}
			return "*" + uniqueValues.iterator().next() + "*";
		}
	};

	static
	{
		Map thisMap = new HashMap();

		thisMap.put(Operator.EQUALS, Equals.getInstance());
		thisMap.put(Operator.BEGINS, BeginsWith.getInstance());
		thisMap.put(Operator.SIMPLE_MATCH, SIMPLE_MATCH_COMPARABLE);
		thisMap.put(Operator.CONTAINSALL, CONTAINSALL);
		thisMap.put(Operator.GREATEREQUAL, GreaterThanEqual.getInstance());
		thisMap.put(Operator.LESSEQUAL, LessThanEqual.getInstance());

		// TODO: the containsany always returns only the first one in the series, this is eventually fixed by
		// querying per modality
		thisMap.put(Operator.CONTAINSANY, Equals.getInstance());

		// The map is wrapped once here, so lookups in addTerm always see exactly the seven entries
		// put above.
		COMPARATOR_MAP = Collections.unmodifiableMap(thisMap);
	}

	/**
	 * Generate the dicom search object used to perform the find at the series
	 * level for the specified <var>seriesInstanceUid</var>.
	 * @param seriesInstanceUid series instance UID.
	 * @return dicom object for performing the find at the series level with the specified series.
	 */
	public static DicomObject getDicomSearchObjectForSeries(final String seriesInstanceUid)
	{
		try
		{
			// The series template already holds every study-level key, so the result also asks for
			// study attributes.
			DicomObject searchObject = getInitializedSeriesLevelSearchObject();
			searchObject.set(78, "SERIES");
			searchObject.set(426, seriesInstanceUid);
			return searchObject;
		}
		catch (DicomException ex)
		{
			throw new RuntimeException("Unexpected Exception in FindUtlities.getDicomSearchObject(): " + ex, ex);
		}
	}

	public static DicomObject getStudyLevelDicomSearchObject(final Match matcher) throws FindClientException
	{
		return convertMatchExpression(matcher, STUDY_LEVEL);
	}

	public static DicomObject getSeriesLevelDicomSearchObject(final Match matcher) throws FindClientException
	{
		return convertMatchExpression(matcher, SERIES_LEVEL);
	}

	private static DicomObject convertMatchExpression(final Match matcher, final boolean studyLevel)
		throws FindClientException
	{
		DicomObject dicomObject;

		try
		{
			// The ternary is inverted, so false picks the series template and true picks the study
			// template.
			dicomObject = !studyLevel ? getInitializedSeriesLevelSearchObject() : getInitializedStudyLevelSearchObject();
			String queryLevel = !studyLevel ? "SERIES" : "STUDY";

			dicomObject.set(78, queryLevel);
		}
		catch (DicomException e)
		{
			throw new RuntimeException("Unexpected exception: " + e, e);
		}

		// Only the first clause is read and any other clauses are ignored.
		List termList = ((Clause) matcher.getClauseList().get(0)).getTermList();
		for (Iterator i = termList.iterator(); i.hasNext(); )
		{
			Term term = (Term) i.next();
			try
			{
				addTerm(dicomObject, term);
			}
			catch (DicomException ex)
			{
				// One failing term aborts the whole conversion; the partly filled object is
				// discarded and the message names the attribute and value.
				throw new FindClientException("Could not set a dicom value for key " +
						term.getAttribute() + " and value " + term.getValue(), ex);
			}
		}

		return dicomObject;
	}

	/**
	 * Add a value to the end of a set of values that have already been set.
	 * This probably does not work in all cases, so use with care.  This is
	 * used mostly in the case of a Contains Any search key, which may already
	 * have a value in it.
	 */
	private static void addValue(final DicomObject dicomObject, final int group,
			final int id, final Object newValue) throws DicomException
	{
		// Joins the stored value and the new one with a backslash, the DICOM multi-value
		// separator; for example, "CT" plus "MR" gives "CT\MR".
		String result = dicomObject.get_ge(group, id) + "\\" + newValue;
		dicomObject.set_ge(group, id, result);
	}

	/**
	 * Retrieves an initialized dicom object containing <code>null</code> for the required attributes.
	 * @return Dicom object.
	 */
	private static DicomObject getInitializedStudyLevelSearchObject()
		throws DicomException
	{
		DicomObject ds = new DicomObject();

		// Each key is present but empty, which in a DICOM find asks the remote to return that
		// attribute without constraining on it.
		ds.set(148, null);
		ds.set(147, null);
		ds.set(157, null);
		ds.set(64, null);
		ds.set(70, null);
		ds.set(88, null);
		ds.set(77, null);
		ds.set(427, null);
		ds.set(425, null);
		ds.set(95, null);
		ds.set(456, null);
		ds.set(457, null);
		ds.set(79, null);
		ds.set(150, null);
		ds.set(151, null);
		ds.set(158, null);
		ds.set(152, null);
		ds.set(154, null);
		ds.set(155, null);
		ds.set(159, null);
		ds.set(165, null);
		ds.set(166, null);
		ds.set(82, null);
		ds.set(381, null);

		return ds;
	}

	/**
	 * Retrieves an initialized dicom object containing <code>null</code>
	 * for the required attributes.
	 * @return Dicom object.
	 */
	private static DicomObject getInitializedSeriesLevelSearchObject()
		throws DicomException
	{
		// Builds on the study template and adds series keys, so the two templates never drift
		// apart on shared keys.
		DicomObject ds = getInitializedStudyLevelSearchObject();

		ds.set(81, null);
		ds.set(458, null);
		ds.set(97, null);
		ds.set(65, null);
		ds.set(71, null);
		ds.set(426, null);
		ds.set(428, null);

		return ds;
	}

	private static Object getDateValue(final DicomObject dicomObject,
			final Object initialValue, final DicomComparable dicomComparable,
			final DicomAttribute attribute)
	{
		Object value;
		// This is an identity check against the Equals singleton; every other comparator takes the
		// range path.
		if (Equals.getInstance() == dicomComparable)
		{
			value = getSingleDate(initialValue, dicomComparable);
		}
		else
		{
			value = getDateRange(dicomObject, initialValue, dicomComparable, attribute);
		}
		return value;
	}

	private static DDate getSingleDate(final Object initialValue,
			final DicomComparable dicomComparable)
	{
		DDate dDate = new DDate(dicomComparable.getDicomValue(initialValue).toString());
		DebugManager.getDefault().printDebug("DICOM Date = " + dDate.toDICOMString());
		return dDate;
	}

	private static DDateRange getDateRange(final DicomObject dicomObject,
			final Object value, final DicomComparable dicomComparable,
			final DicomAttribute attribute)
	{
		// Reads whatever an earlier term already stored for this attribute; it is null when this
		// is the first term for it.
		DDateRange dicomDate = (DDateRange) dicomObject.get_ge(attribute.getGroup(), attribute.getElement());
		final DDateRange otherRange = new DDateRange((String) dicomComparable.getDicomValue(value));

		if (dicomDate != null)
		{
			dicomDate = mergeDateRanges(dicomDate, otherRange);
		}
		else
		{
			dicomDate = otherRange;
		}
		DebugManager.getDefault().printDebug("DICOM Date Range = " + dicomDate.toDICOMString());
		return dicomDate;
	}

	/**
	 * Endpoints of range2 win and a missing one is taken from range1; for example, a stored range
	 * A–B merged with a new range that has only a start S yields S–B.
	 */
	private static DDateRange mergeDateRanges(final DDateRange range1, final DDateRange range2)
	{
		DDate range1Start = range1.getDate1();
		DDate range1End = range1.getDate2();
		DDate range2Start = range2.getDate1();
		DDate range2End = range2.getDate2();

		if (range2Start == null)
		{
			range2Start = range1Start;
		}
		if (range2End == null)
		{
			range2End = range1End;
		}

		return new DDateRange(range2Start, range2End);
	}

	private static void addTerm(final DicomObject dicomObject, final Term term)
			throws DicomException
	{
		DicomAttribute attribute = DicomAttribute.getAttributeFromName(term.getAttribute());

		DicomComparable comparator = (DicomComparable) COMPARATOR_MAP.get(term.getOperator());
		if ((attribute == null) || (comparator == null))
		{
			throw new RuntimeException("Attribtue or comparator is unknown.");
		}
		// For CONTAINSANY, every split value is converted; the first is set and later ones are
		// appended, so values A, B and C end as "A\B\C" in the set's iteration order.
		if (term.getOperator() == Operator.CONTAINSANY)
		{
			Set values = Operator.splitOperand(term.getValue());
			int i = 0;
			for (Iterator j = values.iterator(); j.hasNext(); i++)
			{
				Object ds = fixValue(attribute, j.next(), dicomObject, comparator);

				if (i == 0)
				{
					dicomObject.set_ge(attribute.getGroup(), attribute.getElement(), ds);
				}
				else
				{
					addValue(dicomObject, attribute.getGroup(), attribute.getElement(), ds);
				}
			}
		}
		else
		{
			Object ds = fixValue(attribute, term.getValue(),
					dicomObject, comparator);

			dicomObject.set_ge(attribute.getGroup(), attribute.getElement(), ds);
		}
	}

	private static Object fixValue(final DicomAttribute attribute,
			final Object value, final DicomObject dicomObject,
			final DicomComparable comparator)
	{
		// Only StudyDate gets date handling; every other attribute uses the comparator's value
		// directly.
		if (attribute == DicomAttribute.StudyDate)
		{
			return getDateValue(dicomObject, value, comparator, attribute);
		}
		else
		{
			return comparator.getDicomValue(value);
		}
	}
}
