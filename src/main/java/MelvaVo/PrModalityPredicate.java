package MelvaVo;

import SoldeRo.Data.Series;

import org.apache.commons.collections.Predicate;

/**
 * Matches presentation states. This predicate returns true if and
 * only if the given series has the "PR" modality.
 */
public final class PrModalityPredicate
    implements Predicate
{

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(Object object) {
        // Throws ClassCastException for anything that is not a Series.
        Series series = (Series) object;
        // The literal comes first, so a null modality gives false instead of an exception.
        return "PR".equals(series.getModality());
    }
}
