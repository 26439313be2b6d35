/*
 * Declares a source of commons-collections predicates, one general and one per named field, plus a
 * shared provider that returns PredicateUtils.TRUE for both.
 */
package MelvaVo;

import com.syrobex.tools.lib.PredicateUtils;

import org.apache.commons.collections.Predicate;

public interface PredicateProvider {
   Predicate getPredicate();
   Predicate getPredicateFor(String field);
   
   /**
    * Provider whose predicates accept everything.
    */
   public static final PredicateProvider TRUE_PROVIDER = new PredicateProvider() {
      
      public Predicate getPredicate() {
         return PredicateUtils.TRUE;
      }

      // The field name is ignored, so every field gets the same predicate that getPredicate
      // returns.
      public Predicate getPredicateFor(String field) {
         return PredicateUtils.TRUE;
      }
   };
}
