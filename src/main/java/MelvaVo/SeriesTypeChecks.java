package MelvaVo;

import SolneRix.SeriesHeader;

import com.syrobex.lib.dicomtools.Modality;

/**
 * A set of static checks on instances of {@link SeriesHeader} so they can be conveniently described as
 * particular series types.
 */
public final class SeriesTypeChecks {

    /**
     * Return true iff the description of the series with the supplied
     * <code>SeriesHeader</code> is "TeachingCase Images" (ignoring case).
     *
     * @param header
     *        any non-null <code>SeriesHeader</code> instance
     *
     * @return true iff the series description marks a teaching case
     */
    public static boolean isTeachingCase(final SeriesHeader header) {
        // Written with the constant first, so a null description returns false instead of
        // throwing.
        return "TeachingCase Images".equalsIgnoreCase(header.getSeriesDescription());
    }

    /**
     * Return true iff the modality of the series is PR (presentation state).
     *
     * @param header
     *        any non-null <code>SeriesHeader</code> instance
     *
     * @return true iff the series modality is PR
     */
    public static boolean isPresentationState(final SeriesHeader header) {
        // A null modality in the header returns false.
        return Modality.PR.getModalityString().equals(header.getSeriesModality());
    }

    /**
     * Return true iff the supplied <code>SeriesHeader</code> is both a
     * presentation state and a teaching case.
     *
     * @param header
     *        any non-null <code>SeriesHeader</code> instance
     *
     * @return true iff both checks are true
     *
     * @see #isPresentationState(SeriesHeader)
     * @see #isTeachingCase(SeriesHeader)
     */
    public static boolean isTeachingCasePresentation(final SeriesHeader header) {
        // The PR check runs first; && skips the description check when it fails.
        return isPresentationState(header) && isTeachingCase(header);
    }
}
