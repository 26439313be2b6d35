package MelvaVo;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.BaseRelatedSeriesRequest;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Load series which are part of a specific teaching file case.
 */
public final class TeachingCaseSeriesRequest
    extends BaseRelatedSeriesRequest
{
    private final TeachingCase teachingCase;

    /**
     * Create a new request.
     */
    public TeachingCaseSeriesRequest(SearchSession session, TeachingCase teachingCase) {
        // The case's series UIDs are passed to the base request, which limits the search to them.
        super(session, teachingCase.getSeriesUids(), true, DebugLog.getDebug());
        this.teachingCase = teachingCase;
    }

    /**
     * Check if the study contains any of the series for the target
     * case.
     */
    private boolean matchesCase(Study study) {
        return TeachingCaseSeriesFilter.containsAnySeries(study.getSeriesUids(),
            teachingCase);
    }

    /**
     * {@inheritDoc}
     */
    public List determineLoadSet(List studyList) {
        List result = new ArrayList();
        Iterator iter = studyList.iterator();
        while (iter.hasNext()) {
            Study study = (Study)iter.next();
            // Only studies holding at least one of the case's series are considered.
            if (matchesCase(study)) {
                // A copy is filtered so removing series does not change the caller's study
                // objects.
                Study filtered = copyStudy(study);
                // A study is kept only when removeSeries returns true; its meaning is defined by
                // Study.
                if (filtered.removeSeries(prModalityFilter)) {
                    result.add(filtered);
                }
            }
        }
        return result;
    }

    /**
     * Create a shallow copy of the given study.
     */
    private static Study copyStudy(Study study) {
        // New Series wrap the same data but point to the copy as their parent study.
        Study result = new Study(study.getData());
        Iterator iter = study.getSeriesList().iterator();
        while (iter.hasNext()) {
            result.addSeries(new Series(((Series)iter.next()).getData(), result));
        }
        return result;
    }

    /**
     * Do not load presentation states. This predicate returns true if
     * and only if the given series is a presentation state.
     */
    private static final Predicate prModalityFilter =
        new PrModalityPredicate();
}
