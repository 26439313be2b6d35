/*
 * Builds two search factories over a DICOMDIR file: one matches studies by StudyInstanceUID, the
 * other matches hidden series by SeriesInstanceUID and StudyInstanceUID. Both load models through
 * readStudies, which reads the DICOMDIR and wraps each converted Study in a PatientStudyDataModel.
 * The series factory then flattens each study's hidden-series list. Their convertClause methods
 * differ: the study factory filters out terms on other attributes, while the series factory
 * rejects them.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.SearchFactory;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import SoldeRo.Data.Study;
import SoldeRo.Search.DicomDirSearchConverter;

import com.archimed.dicom.DicomException;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * A utility object to create and work with SearchFactories.
 */
public final class SearchFactories
{
	public static SearchFactory createStudyFactory(final File dicomDir)
	{
		return new ClauseSearchFactory(dicomDir, new String[] { DicomAttribute.StudyInstanceUID.getName() })
		{
			public List<?> readModels(File file) throws Exception
			{
				return readStudies(file);
			}

			public Clause convertClause(Clause clause)
			{
				Clause studyClause = new Clause();
				// Terms on other attributes are dropped rather than rejected; e.g.
				// StudyInstanceUID=A plus PatientName=B leaves only StudyInstanceUID=A.
				for (Term t : (List<Term>) clause.getTermList())
				{
					if (Arrays.asList(attributes).contains(t.getAttribute()))
					{
						studyClause.addTerm(t);
					}
				}
				// Fails when no StudyInstanceUID term is left, since an empty clause would give an
				// empty map that matches every study.
				if (studyClause.getNumberOfTerms() <= 0)
				{
					throw new IllegalArgumentException("Must have at least 1 term!");
				}
				return studyClause;
			}
		};
	}

	public static SearchFactory createSeriesFactory(final File dicomDir)
	{
		return new ClauseSearchFactory(dicomDir, new String[] { DicomAttribute.SeriesInstanceUID.getName(),
				DicomAttribute.StudyInstanceUID.getName() })
		{
			public List<?> readModels(File file) throws Exception
			{
				return getHiddenSeries(readStudies(file));
			}

			public Clause convertClause(Clause clause)
			{
				// With two allowed attributes, a clause of three or more terms is refused before
				// the per-term check, while a clause of SeriesInstanceUID and StudyInstanceUID
				// passes.
				if (clause.getNumberOfTerms() > attributes.length)
				{
					throw new IllegalArgumentException("Don't know how to read match expressions at with more than "
							+ attributes.length + " terms.");
				}
				if (clause.getNumberOfTerms() <= 0)
				{
					throw new IllegalArgumentException("Must have at least 1 term!");
				}
				for (Term t : (List<Term>) clause.getTermList())
				{
					if (!Arrays.asList(attributes).contains(t.getAttribute()))
					{
						throw new IllegalArgumentException("Only understand the attributes " + Arrays.asList(attributes));
					}
				}

				return new Clause(clause);
			}
		};
	}

	private static List<?> readDicomDirStudies(File file) throws IOException, DicomException
	{
		List<Study> studies = DicomDirSearchConverter.convertStudies(DicomDir.readDicomDir(file));
		return CollectionUtilities.collect(studies, new Transformer()
		{
			public Object transform(Object arg)
			{
				return new PatientStudyDataModel(((Study) arg));
			}
		});
	}

	private static List<?> collectHiddenSeries(List<?> studies)
	{
		List<DataModel> series = new ArrayList<DataModel>();
		for (DataModel dm : (List<DataModel>) studies)
		{
			// Each study's HiddenSeriesProperty list is appended in study order, so the result
			// holds all series of the first study, then all of the second, and so on.
			series.addAll((List<DataModel>) dm.getProperty(PatientStudyDataModel.HiddenSeriesProperty));
		}
		return series;
	}

	public static List<?> readStudies(File file) throws IOException, DicomException
	{
		return readDicomDirStudies(file);
	}

	public static List<?> getHiddenSeries(List<?> studies)
	{
		return collectHiddenSeries(studies);
	}
}
