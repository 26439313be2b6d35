package MelvaVo;

import DataModels.SearchFramework.Term;

/**
 * Term converters convert terms into query string parts.
 *
 * If there is no addition parts to add, do not add //anything// to the match string.
 */
public interface TermConverter
{
    /**
     * Used as the key under which SearchQueryBuilder looks up this converter.
     */
    String attributeName();
    /**
     * Returns one or more query parameters with no leading "&", or blank when the term adds
     * nothing.
     */
    String convert(final Term t);
}
