/*
 * Identity lookup that returns attributes and values unchanged; subclasses can override either
 * mapping.
 */
package DataModels.SearchFramework;

public class OperandLookup
{
   public String lookupAttribute( final String attrib )
   {
      return attrib;
   }

   public String lookupValue( final String value )
   {
      return value;
   }
}
