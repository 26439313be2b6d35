/*
 * Builds Commons Collections predicates that decide which series headers and order headers to keep
 * for a teaching case. Both use the case's patient id and study date; the series predicate also
 * uses the study UIDs of the series list, which are collected once at construction. Headers from
 * other patients always pass, and same-patient material passes mainly when it predates the case's
 * study. containsAnySeries separately checks whether a collection shares any element with the
 * case's series UIDs.
 */
package MelvaVo;

import DataModels.PatientModels.Series;

import DateUtilities.DateUtilities;

import SolneRix.SeriesHeader;

import GartaTro.OrderHeader;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public final class TeachingCaseSeriesFilter
  implements PredicateProvider
{
  private final TeachingCase teachingCase;
  private Set studyUids;

  public TeachingCaseSeriesFilter(final TeachingCase teachingCase, final List seriesList)
  {
    this.teachingCase = teachingCase;
    studyUids = collectStudyUids(seriesList);
  }

  private static Set collectStudyUids(final List seriesList)
  {
    final Set studyUids = new HashSet();
    for (final Iterator it = seriesList.iterator(); it.hasNext();)
    {
      final Series series = (Series)it.next();
      studyUids.add(series.getStudyInstanceUid());
    }
    return studyUids;
  }

  public final Predicate getPredicate()
  {
    return new Predicate()
    {
      public boolean evaluate(final Object o)
      {
        final SeriesHeader sh = (SeriesHeader)o;
        final boolean psIsPresent = SeriesTypeChecks.isPresentationState(sh);
        final boolean seriesIsTeachingFile = SeriesTypeChecks.isTeachingCase(sh);
        // A series that is both a presentation state and a teaching case is rejected before any
        // other test.
        if (psIsPresent && seriesIsTeachingFile)
          return false;
        if (!StringUtils.equals(teachingCase.getPatientId(), sh.getPatientId()))
          return true;
        // For a study already in the list, only its non-presentation-state series pass.
        if (studyUids.contains(sh.getStudyInstanceUid()))
        {
          if (!psIsPresent)
            return true;
          return false;
        }
        // Other studies of the patient pass only when their date falls before the case's study
        // date or cannot be built, e.g. one day before passes and one day after fails.
        final Date studyDate = DateUtilities.getDate(sh.getStudyDate(), sh.getStudyTime());
        if (studyDate != null && !studyDate.before(teachingCase.getStudyDate()))
          return false;
        return true;
      }
    };
  }

  public static boolean containsAnySeries(final Collection seriesList, final TeachingCase tFile)
  {
    // True when any element of seriesList equals one of the case's series UIDs, so the collection
    // must hold UID values; an empty collection gives false.
    return CollectionUtils.containsAny(seriesList, tFile.getSeriesUids());
  }

  public final Predicate getPredicateFor(final String patientId)
  {
    return new Predicate()
    {
      public boolean evaluate(final Object o)
      {
        final OrderHeader oh = (OrderHeader)o;
        // The patient check compares the fixed patientId argument, not the header, so for another
        // patient every header passes.
        if (!StringUtils.equals(teachingCase.getPatientId(), patientId))
          return true;
        final Date date = oh.getStudyDate().getTime();
        final Date dateTime = oh.getStudyDateTime().getTime();
        // The date-time takes precedence over the date; a header with neither passes.
        if (dateTime != null)
          return dateTime.before(teachingCase.getStudyDate());
        else if (date != null)
          return date.before(teachingCase.getStudyDate());
        return true;
      }
    };
  }
}
