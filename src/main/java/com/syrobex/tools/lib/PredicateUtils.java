package com.syrobex.tools.lib;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.TruePredicate;

/**
 * Predicates that the viewer's filters start from.
 */
public class PredicateUtils
{
    /** Accepts everything. */
    public static final Predicate TRUE = TruePredicate.INSTANCE;
}
