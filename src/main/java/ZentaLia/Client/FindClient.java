package ZentaLia.Client;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.FindScu;

import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a client library that allows for high level access to
 * query a remote host for information regarding studies or series
 * which match the input criteria.  A maximum number of matches
 * can be set to prevent an unbounded number of objects from
 * being returned.  This is dependent on the functionality of the PACS.
 */
public class FindClient
{
	public static final String DEBUG_KEY = "FindClient";

	private DicomConnectionParameters mConnectionParameters;
	/**
	 * Volatile so a cancel from another thread is seen by the checks in a running query; the flag
	 * is never reset, so once cancelled every later call on this instance fails.
	 */
	private volatile boolean mCancelled;

	/**
	 * Constructs a new instance of this class that allows for high level access
	 * to query a remote host for study or series information.
	 * @param connectionParameters host to connect to for DICOM queries
	 */
	public FindClient(final DicomConnectionParameters connectionParameters)
	{
		mConnectionParameters = connectionParameters;
	}

	/**
	 * Query a remote host for studies which match the search object passed in
	 * and return at most <code>maxNumberOfResponses</code> number of objects
	 * (dependent on the functionality of the remote host).
	 * @param matcher object to use as search criteria
	 * @param maxNumberOfResponses maximum number of responses desired
	 * @return list of certain study level attributes of studies matching <code>matcher</code>
	 * @throws FindClientException if the search object cannot be built or communicating with the remote host fails
	 */
	public List findStudies(final Match matcher, final int maxNumberOfResponses) throws FindClientException
	{
		checkForCancel();
		checkSupported(matcher);
		Set modalities = extractModalityList(matcher);
		// A CONTAINSANY modality term with more than one value is split into one query per
		// modality, since the remote query only honours a single value.
		if (modalities.size() > 1)
		{
			// Each split matcher has an EQUALS modality term, so the recursive findStudies sees
			// one or no modalities and does not split again.
			return doMultipleModalitiesQuery(modalities, matcher, maxNumberOfResponses);
		}

		DicomObject searchObject = FindUtilities.getStudyLevelDicomSearchObject(matcher);

		FindScu scu = new FindScu(mConnectionParameters);

		checkForCancel();
		List<DicomObject> findResults = scu.findPatients(searchObject, maxNumberOfResponses);
		checkForCancel();

		// A null result from the SCU means the association or query failed, as opposed to an empty
		// list meaning no matches.
		if (findResults == null)
		{
			throw new FindClientException("Error communicating with remote");
		}

		List<DicomDataModel> model = new ArrayList<DicomDataModel>(findResults.size());
		for (DicomObject result : findResults)
		{
			model.add(new DicomDataModel(result));
		}

		return model;
	}

	private void checkSupported(final Match matcher)
	{
		// Every conversion reads only clause 0, so a match with zero or several clauses is
		// rejected up front.
		if (matcher.getNumberOfClauses() != 1)
		{
			throw new IllegalArgumentException(
			   "Don't know how to read match expressions at with more than 1 clause.");
		}
	}

	private List createNewMatchers(final Set modalities, final Match matcher)
	{
		List<Match> newMatchers = new ArrayList<Match>();
		for (Iterator i = modalities.iterator(); i.hasNext(); )
		{
			newMatchers.add(copyAndReplaceModality((String) i.next(), matcher));
		}
		return newMatchers;
	}

	/**
	 * Queries for each modality individually and returns the unique studies,
	 * at most <var>maxNumberOfResponses</var> of them.
	 */
	private List doMultipleModalitiesQuery(final Set modalities,
				final Match matcher, final int maxNumberOfResponses)
		throws FindClientException
	{
		List newMatchers = createNewMatchers(modalities, matcher);
		// 100 is just a sensible default
		List allResults = new ArrayList(100);
		for (Iterator i = newMatchers.iterator(); i.hasNext(); )
		{
			// Each modality may return up to maxNumberOfResponses, so the combined list can hold
			// several times that many before trimming.
			allResults.addAll(findStudies((Match) i.next(), maxNumberOfResponses));
		}

		// Perform the uniquification..
		Map uniqueStudies = new HashMap();
		for (Iterator i = allResults.iterator(); i.hasNext(); )
		{
			DataModel dataModel = (DataModel) i.next();
			Object studyInstanceUID = dataModel.getProperty(DicomAttribute.StudyInstanceUID);
			// Studies are keyed by StudyInstanceUID, so a study found under two modalities is kept
			// once, as the last copy seen.
			uniqueStudies.put(studyInstanceUID, dataModel);
		}

		List resultList = new ArrayList(100);
		for (Iterator i = uniqueStudies.values().iterator(); i.hasNext(); )
		{
			resultList.add(i.next());
			// HashMap order decides which studies survive the cut, so the subset returned is not
			// sorted by any field.
			if (resultList.size() >= maxNumberOfResponses)
			{
				break;
			}
		}
		return resultList;
	}

	/**
	 * Construct a new <link>Match</link> object based on <var>matcher</var>.  Replace
	 * the modality with the unique <var>modality</var>
	 * @param modality modality to use as a replacement criteria
	 * @param matcher base object to replace criteria on
	 * @return new <link>Match</link> object with <var>matcher</var> as a base and
	 * <var>modality</var> as the modality
	 */
	private Match copyAndReplaceModality(final String modality, final Match matcher)
	{
		List termList = matcher.getClause(0).getTermList();
		Clause clause = new Clause();
		Term newTerm;

		for (Iterator i = termList.iterator(); i.hasNext(); )
		{
			Term term = (Term) i.next();
			// Any ModalitiesInStudy term, whatever its operator, is replaced by an EQUALS term for
			// the single modality; other terms are shared, not copied.
			if (term.getAttribute().equals(DicomAttribute.ModalitiesInStudy.getName()))
			{
				newTerm = new Term(DicomAttribute.ModalitiesInStudy.getName(), Operator.EQUALS, modality);
				clause.addTerm(newTerm);
			}
			else
			{
				clause.addTerm(term);
			}
		}
		Match newMatcher = new Match();
		newMatcher.addClause(clause);
		return newMatcher;
	}

	private Set extractModalityList(final Match matcher)
	{
		final String modalitiesInStudyAttribtueName = DicomAttribute.ModalitiesInStudy.getName();
		List termList = matcher.getClause(0).getTermList();
		for (Iterator i = termList.iterator(); i.hasNext(); )
		{
			Term term = (Term) i.next();
			if (term.getAttribute().equals(modalitiesInStudyAttribtueName) &&
					(term.getOperator() == Operator.CONTAINSANY))
			{
				// Only the first ModalitiesInStudy CONTAINSANY term is used; with none, the empty
				// set keeps findStudies on the single-query path.
				return Operator.splitOperand(term.getValue());
			}
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * Query a remote host for series which are part of the same study and
	 * return the attributes for study and series.
	 * @param matcher the matcher object to use as search criteria
	 * @return list of the attributes of series found in the same study as
	 * <link>matcher</link> and known study attributes
	 * @throws FindClientException if the search object cannot be built or communicating with the remote host fails
	 */
	public List findSeries(final Match matcher) throws FindClientException
	{
		checkForCancel();

		checkSupported(matcher);
		if (matcher.getClause(0).getNumberOfTerms() > 2)
		{
			throw new IllegalArgumentException(
			   "Don't know how to read match expressions at with more than 2 terms.");
		}
		if (matcher.getClause(0).getNumberOfTerms() <= 0)
		{
			throw new IllegalArgumentException("Must have at least 1 term!");
		}

		validateSeriesTerm(matcher.getClause(0).getTerm(0));
		if (matcher.getClause(0).getNumberOfTerms() > 1)
		{
			validateSeriesTerm(matcher.getClause(0).getTerm(1));
		}

		DicomObject searchObject = FindUtilities.getSeriesLevelDicomSearchObject(matcher);
		FindScu scu = new FindScu(mConnectionParameters);
		final List<DicomObject> objectList = new ArrayList<DicomObject>();

		checkForCancel();

		// -1 is passed instead of a limit; series queries take no maximum from the caller.
		List<DicomObject> findResults = scu.findPatients(searchObject, -1);

		checkForCancel();

		if (findResults == null)
		{
			throw new FindClientException("Error communicating with remote");
		}

		List<DicomDataModel> model = new ArrayList<DicomDataModel>(findResults.size());
		for (DicomObject result : findResults)
		{
			model.add(new DicomDataModel(result));
		}

		checkForCancel();

		return model;
	}

	private void validateSeriesTerm(final Term term)
	{
		// Only study and series instance UID terms are accepted, so at most two terms identify one
		// study and optionally one series.
		if (!term.getAttribute().equals(DicomAttribute.StudyInstanceUID.getName()) &&
				!term.getAttribute().equals(DicomAttribute.SeriesInstanceUID.getName()))
		{
			throw new IllegalArgumentException("Only understand study/series instance uid attribute.");
		}
	}

	private void checkForCancel()
	{
		if (mCancelled)
		{
			throw new CancellationException();
		}
	}

	/**
	 * Signal this instance that the last operation it is processing should
	 * be cancelled.
	 */
	public void cancel()
	{
		mCancelled = true;
	}
}
