/*
 * Turns one search Term into an SQL condition string by branching on the attribute name.
 * Modalities become an OR of equality tests, the study UID maps to a qualified column, and
 * description and referring physician use an upper-cased column and value. Date attributes get
 * their value reformatted with dashes, and any other attribute has its value upper-cased. Apart
 * from modalities, the text is built by the inherited toSql(operator, column, value).
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Iterator;
import java.util.Set;

public final class TermSqlTranslator extends SearchSqlConverter
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String SQL_OR = "or";

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String toSql(final Term item)
    {
        if (item.getAttribute().equals("ModalitiesInStudy"))
        {
            item.getOperator();

            // Modalities are always matched with = and joined by or, whatever the term's operator.
            return modalitiesToSql(item.getValue());
        }
        else if (item.getAttribute().equals("StudyInstanceUID"))
        {
            return toSql(item.getOperator(), "study_table.StudyInstanceUID", item.getValue());
        }
        else if (item.getAttribute().equals(DicomAttribute.StudyDescription.getName()) ||
                item.getAttribute().equals(DicomAttribute.ReferringPhysiciansName.getName()))
        {
            // case-insensitive match on the description and referring physician columns
            String valueToSearch = (item.getValue()).toUpperCase();

            // Both the column (wrapped in upper( ... )) and the value are upper-cased, so "smith"
            // and "SMITH" match alike.
            return toSql(item.getOperator(), "upper( " + item.getAttribute() + " )", valueToSearch);
        }
        else if (isDateAttribute(item.getAttribute()))
        {
            String value = item.getValue();

            if (value == null)
            {
                // A null date value produces an empty condition string.
                return "";
            }

            String year = value.substring(0, 4);
            // A value in yyyyMMdd form becomes yyyy-MM-dd; everything after the sixth character is
            // kept as the day part, and a value shorter than six characters makes substring throw
            // StringIndexOutOfBoundsException.
            String formatted = year + "-" + value.substring(4, 6) + "-" + value.substring(6);

            return toSql(item.getOperator(), item.getAttribute(), formatted);
        }
        else
        {
            return toSql(item.getOperator(), item.getAttribute(), (item.getValue()).toUpperCase());
        }
    }

    /**
     * Example: operands "CT" and " MR" give "( Modality = 'CT' ) or ( Modality = 'MR' )"; the
     * order follows the Set's iteration, and an empty set yields "".
     */
    private static String modalitiesToSql(final String modality)
    {
        StringBuffer result = new StringBuffer();
        Set fieldsSet = Operator.splitOperand(modality);

        for (Iterator fieldsIt = fieldsSet.iterator(); fieldsIt.hasNext();)
        {
            String field = (String)fieldsIt.next();
            // quotes are doubled so the value cannot end the SQL string literal
            result.append("( ").append("Modality").append(" = '").append(field.trim().replace("'", "''")).append("'").append(" )");

            if (fieldsIt.hasNext())
            {
                result.append(" ").append(SQL_OR).append(" ");
            }
        }

        return result.toString();
    }

    private static boolean isDateAttribute(final String attrName)
    {
        DicomAttribute attr = DicomAttribute.getAttributeFromName(attrName);

        if (attr == null)
        {
            // Attribute names unknown to DicomAttribute are never treated as dates.
            return false;
        }

        // Date attributes are those whose DicomAttribute value class is java.util.Date, and that
        // class is looked up by name on every call.
        return attr.getValueClass().equals(loadClass("java.util.Date"));
    }

    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is turned into an Error rather than a checked exception, so callers
            // need no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
