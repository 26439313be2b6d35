/*
 * Caches result lists by string key for a short time, five seconds by default, timed by a
 * TimeProvider. Entries are kept in insertion order in one linked list, and each put or get first
 * drops expired entries from its head, stopping at the first live one. The static helpers test
 * whether a Match is a single PatientID criterion and extract that ID. All instance access is
 * synchronized on the cache.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import TimeUtilities.TimeProvider;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Quick and dirty approach to caching results of a criteria-based query that is a single patient ID
 * match.
 */
public final class QueryResultCache {
    private static final long DEFAULT_EXPIRY_MILLIS = 5000;
    private final long expiryMillis;

    private TimeProvider timeProvider;

    /**
     * Oldest entry first. put only appends, so creation times rise from head to tail, and
     * evictExpired relies on that order.
     */
    private final LinkedList entries = new LinkedList();
    
    public static boolean isSinglePatientIdMatch(Match query)
    {
        List clauses = query.getClauseList();
        if (clauses.size() != 1) {
            return false;
        }

        List terms = ((Clause) clauses.get(0)).getTermList();
        if (terms.size() != 1) {
            return false;
        }

        Term term = (Term) terms.get(0);

        if (!term.getAttribute().equals(DicomAttribute.PatientID.getName())) {
            return false;
        }

        // EQUALS accepts any value. CONTAINSANY counts only when its operand splits into exactly
        // one choice.
        if (term.getOperator() == Operator.EQUALS) {
            return true;
        }

        if (term.getOperator() != Operator.CONTAINSANY) {
            return false;
        }

        Collection choices = Operator.splitOperand(term.getValue());

        return choices.size() == 1;
    }

    /**
     * Return the patient ID if it can be determined from a <code>Match</code> that contains
     * only a single patient ID criterion.
     */
    public static String getSinglePatientId(Match query)
    {
        // Returns null for any query that isn't a single patient ID match.
        if (!isSinglePatientIdMatch(query)) {
            return null;
        }

        Term term = (Term) ((Clause) query.getClauseList().get(0)).getTermList().get(0);

        String patientId = term.getValue();

        if (term.getOperator() == Operator.CONTAINSANY) {
            Collection choices = Operator.splitOperand(term.getValue());
            // For CONTAINSANY, the single split choice is returned rather than the raw operand.
            patientId = (String) choices.toArray()[0];
        }

        return patientId;
    }

    private QueryResultCache(long expiryMillis, TimeProvider timeProvider)
    {
        this.expiryMillis = expiryMillis;
        this.timeProvider = timeProvider;
    }

    public QueryResultCache()
    {
        this(DEFAULT_EXPIRY_MILLIS, TimeProvider.DEFAULT);
    }

    public final synchronized void put(String key, List items)
    {
        evictExpired();

        // An existing unexpired entry wins: the new items are dropped and the old entry's timer is
        // not reset.
        if (get(key) != null) {
            // keyed object already exists and is unexpired
            return;
        }

        entries.addLast(new Entry(key, items));
    }

    public final synchronized List get(String key)
    {
        evictExpired();

        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            if (key.equals(entry.getKey())) {
                return entry.getItems();
            }
        }

        return null;
    }

    private synchronized void evictExpired()
    {
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();

            if (entry.isExpired()) {
                iter.remove();
            } else {
                // assumes everything after this entry has not expired
                return;
            }
        }
    }

    private class Entry {
        private final long createdAt;
        public final String key;
        private List items;

        public Entry(String key, List items)
        {
            // The timestamp comes from the same TimeProvider that isExpired reads.
            this.createdAt = QueryResultCache.this.getTimeProvider().getCurrentTime();
            this.key = key;
            this.items = items;
        }

        public boolean isExpired()
        {
            long now = QueryResultCache.this.getTimeProvider().getCurrentTime();

            // Strictly greater than the expiry. With 5000 ms, an entry created at 1000 is still
            // live at 6000 and is expired from 6001 on.
            return now - createdAt > getExpiryMillis();
        }

        public String getKey()
        {
            return key;
        }

        public List getItems()
        {
            // Callers get a new ArrayList each time, so changing it leaves the cached list alone,
            // though the elements themselves are shared.
            return new ArrayList(items);
        }
    }

    
    private TimeProvider getTimeProvider() {
        return timeProvider;
    }

    private long getExpiryMillis() {
        return expiryMillis;
    }
}
