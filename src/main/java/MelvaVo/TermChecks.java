package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.lib.dicomtools.Modality;

/**
 * Base class for tool panels that check search terms.
 */
public abstract class TermChecks extends TitledToolPanel {

   /**
    * Constructor, we are not adding anything here but just have to satisfy the superclass.
    * 
    * @param panelName - name of descendant class
    * @param window - a handle to main frame
    * @param protocol - a handle to protocol
    */
   public TermChecks(String panelName, LayoutProtocolDialog window, LayoutProtocol protocol) {
      super(panelName, window, protocol);
   }

   /**
    * Checks that the term uses a known operator.
    * 
    * @param term - Term to check.
    * @throws InvalidTermException if the operator is unknown.
    */
   public static void checkOperator(Term term) throws InvalidTermException {
      // Operators are compared by reference, so only the exact instances listed in
      // SearchOperatorChoice.values are accepted.
      for (int i = 0; i < SearchOperatorChoice.values.length; i++) {
         if (SearchOperatorChoice.values[i].operator == term.getOperator())
            return;
      }
      throw new InvalidTermException("Unknown operator " + term.getOperator());

   }

   /**
    * Checks the term for EQUALS operator and value.
    * 
    * @param term - Term to check.
    * @param modality - Required modality.
    * @throws InvalidTermException if operator or value are incorrect.
    */
   public static void checkModality(Term term, Modality modality) throws InvalidTermException {
      if (term.getOperator() != Operator.EQUALS) {
         throw new InvalidTermException("Modality check should use operator EQUALS, got: "
               + term.getOperator());
      }
      // Exact, case-sensitive match against the modality string; a null term value throws
      // NullPointerException rather than InvalidTermException.
      if (!term.getValue().equals(modality.getModalityString())) {
         throw new InvalidTermException("Value of modality check term should be "
               + modality.getModalityString() + ", got: " + term.getValue());
      }
   }
}
