/*
 * Looks up series and studies in the local database through LocalDatabaseAccess. The instance
 * methods hand a Match straight to the database: study searches with a result cap, series
 * searches, and file path lookups. The static helpers build a Match on the series instance UID and
 * take the first series found. They then fetch its study with a cap of one and join the two into
 * one wrapped composite model. Each static call makes a new lookup object, and so a new database
 * access object.
 */
package MelvaVo;

import DataModels.CompositeDataModel;
import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;
import DataModels.WrappedDataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.File;
import java.util.List;

public final class SeriesLookup implements Cancellable

{
	private LocalDatabaseAccess searcher;

	public SeriesLookup()

	{
		searcher = new LocalDatabaseAccess();
	}

	/**
	 * 
	 * @param searchCriteria
	 * @param maxResults
	 *            , specifies the maximum number of results. To return all
	 *            results, pass -1.
	 */
	public final List searchLimited(Match searchCriteria, int maxResults)
			throws Exception

	{
		// Any positive limit or exactly -1 is accepted; 0 and every other negative value throw.
		if (maxResults <= 0 && maxResults != -1) {
			throw new IllegalArgumentException("Max results must be > 0");
		}
		// A limit of -1 is turned into Integer.MAX_VALUE, so "all results" is still passed as a
		// number.
		int queryResultLimit = (-1 == maxResults ? Integer.MAX_VALUE
				: maxResults);
		return searcher.findStudies(searchCriteria, queryResultLimit);
	}

	public final List search(Match searchCriteria) throws Exception {
		return searcher.findSeries(searchCriteria);
	}

	public final File findFile(String seriesInstanceUid) {
		try {
			return searcher.getSeriesPath(seriesInstanceUid);
		} catch (LocalDatabaseException e) {
			return null;
		}
	}

	public final void cancel()

	{

	}

	public static boolean isSeriesPresent(String seriesUid) throws Exception {
		if (null != findFirstSeries(seriesUid))
			return true;

		return false;
	}

	private static Match buildSeriesMatch(String seriesUid) {

		// The match is a single clause with one term: SeriesInstanceUID equals the given UID.
		Term byUid = new Term(DicomAttribute.SeriesInstanceUID.getName(),
				Operator.EQUALS, seriesUid);

		Clause clause = new Clause();
		clause.addTerm(byUid);

		Match match = new Match();
		match.addClause(clause);

		return match;
	}

	public static DataModel findSeries(String seriesUid) throws Exception {

		DataModel db = findFirstSeries(seriesUid);
		if (db == null) {
			return null;
		}
		return wrapWithStudy(db);
	}

	private static DataModel findFirstSeries(String seriesUid) throws Exception {

		SeriesLookup lookup = new SeriesLookup();
		Match match = buildSeriesMatch(seriesUid);
		List srs = lookup.search(match);
		// Only the first series found is used; any others are ignored.
		if (srs.size() > 0) {
			return (DataModel) srs.get(0);
		}
		return null;
	}

	private static DataModel wrapWithStudy(DataModel db) throws Exception {

		int MAX_SRS_PER_STUDY = 1;
		SeriesLookup lookup = new SeriesLookup();
		Match match = buildSeriesMatch((String) db
				.getProperty(DicomAttribute.SeriesInstanceUID));
		// The study query is capped at one, and anything other than exactly one result, including
		// none, throws.
		List srs = lookup.searchLimited(match, MAX_SRS_PER_STUDY);
		if (srs.size() != 1) {
			throw new IllegalStateException(
					"Expected to find exactly one study but found: "
							+ srs.size());
		}
		// The series model and its study model are joined, so properties of both can be read from
		// the one result.
		return new WrappedDataModel(new CompositeDataModel(db,
				(DataModel) srs.get(0)));
	}
}
