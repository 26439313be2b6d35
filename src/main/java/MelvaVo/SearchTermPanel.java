/*
 * Wraps an attribute, operator and value control group for one search term and converts between
 * Term objects and the controls. Operators are shown as SearchOperatorChoice entries and matched
 * to a Term's operator by identity.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.AttributeOperatorValueGui;

import java.awt.Component;

import javax.swing.JComponent;

public final class SearchTermPanel {
   private AttributeOperatorValueGui controls;

   public SearchTermPanel() {

      controls = AttributeOperatorValueGui.createInstance( "", SearchOperatorChoice.values, 22 );
   }

   public final Component getAttributeComponent() {
      return controls.getAttributeComponent();
   }

   public final JComponent getOperatorComponent() {
      return controls.getOperatorComponent();
   }

   public final JComponent getValueComponent() {
      return controls.getValueComponent();
   }

   /**
    * Linear search by reference equality. An operator with no matching choice throws
    * WrappedException instead of returning null.
    */
   private static SearchOperatorChoice findChoiceForOperator( Operator operator ) {
      for ( int index = 0; index < SearchOperatorChoice.values.length; ++index )
         if (( SearchOperatorChoice.values[ index ]).operator == operator )
            return SearchOperatorChoice.values[ index ];

      throw new WrappedException( new StringBuffer().append( "Unrecognized operator: " ).append( operator ).toString());
   }

   public final void setTerm( String attribute, Operator operator, String value ) {
      controls.updateGui( attribute, findChoiceForOperator( operator ), value );
   }

   /**
    * Splits the term into its three parts for the overload above.
    */
   public final void setTerm( Term term ) {
      setTerm( term.getAttribute(), term.getOperator(), term.getValue());
   }

   /**
    * Expects the attribute control to yield a String and the operator control a
    * SearchOperatorChoice; other values make the casts throw.
    */
   public final Term getTerm() {
      return new Term(( String )controls.getAttributeValue(), (( SearchOperatorChoice )
              controls.getOperatorValue() ).operator, controls.getValue());
   }

   public final void setEnabled( boolean enabled ) {
      controls.setEnabled( enabled );
   }
}
