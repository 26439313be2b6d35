/*
 * An image source with no images that records a label and an ordered flag; every constructor
 * funnels into the private one, which wraps the given header in an ErrorSeriesReader inside a
 * NoMatchSeriesFilter before handing it to the superclass.
 */
package MelvaVo;

import SolneRix.EmptyOrderSeriesHeader;
import SolneRix.NullSeriesHeader;
import SolneRix.SeriesHeader;

/**
 * Represents a state which is created when an error condition exists.
 */
public final class ErrorState extends AbstractEmptyImageSource {

    public final String label;
    /**
     * True only when a caller-supplied header is used; the exam/series and label-only constructors
     * set it false.
     */
    public final boolean ordered;

    private ErrorState(SeriesHeader header, String label, boolean ordered) {
        super(wrapHeader(header));
        this.label = label;
        this.ordered = ordered;
    }

    public ErrorState(SeriesHeader header, String label) {
        this(header, label, true);
    }

    public ErrorState(String exam, String series, String label) {
        this(new EmptyOrderSeriesHeader(exam, series), label, false);
    }

    public ErrorState(String label) {
        this(new NullSeriesHeader("Error"), label, false);
    }

    private static NoMatchSeriesFilter wrapHeader(SeriesHeader header) {
        return new NoMatchSeriesFilter(new ErrorSeriesReader(header));
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isOrdered() {
        return ordered;
    }

    public final boolean isLoadable() {
        return true;
    }

}
