/*
 * Turns one search condition (operator, key, value) into an SQL condition string. TRUE and
 * EXACTLYIN are handed to the MatchConvertor superclass, and any operator not listed throws
 * UnsupportedOperationException. The other supported operators are built here, with the value
 * inside a single-quoted literal whose quotes are doubled. CONTAINSALL, CONTAINSANY and
 * CONTAINSNONE split the value into words and join one LIKE test per word.
 */
package MelvaVo;

import DataModels.SearchFramework.MatchConvertor;
import DataModels.SearchFramework.Operator;

import java.util.Iterator;
import java.util.Set;

public class SearchSqlConverter extends MatchConvertor
{
    public String toSql(Operator operator, String key, String value)
    {
        // Operators are compared by identity, so each must be one of the Operator constants.
        if (Operator.TRUE == operator) {
            return super.toSql(operator, key, value);
        } else if (Operator.EQUALS == operator) {
            return equalsCondition(key, value);
        } else if (Operator.CONTAINSALL == operator) {
            return containsAllCondition(key, value);
        } else if (Operator.CONTAINSANY == operator) {
            return containsAnyCondition(key, value);
        } else if (Operator.CONTAINSNONE == operator) {
            return containsNoneCondition(key, value);
        } else if (Operator.BEGINS == operator) {
            return beginsWithCondition(key, value);
        } else if (Operator.LESSEQUAL == operator) {
            return lessOrEqualCondition(key, value);
        } else if (Operator.LESS == operator) {
            return lessCondition(key, value);
        } else if (Operator.GREATEREQUAL == operator) {
            return greaterOrEqualCondition(key, value);
        } else if (Operator.GREATER == operator) {
            return greaterCondition(key, value);
        } else if (Operator.SIMPLE_MATCH == operator) {
            return simpleMatch(key, value);
        } else if (Operator.EXACTLYIN == operator) {
            return super.toSql(operator, key, value);
        }
        throw new UnsupportedOperationException("Unsupported operator: " + operator);
    }

    /**
     * Example: O'Brien becomes O''Brien.
     */
    private static String escapeLiteral(String value) {
        // Double single quotes so the value cannot end the SQL string literal
        return value.replace("'", "''");
    }

    private static String equalsCondition(String key, String value) {
        // Example: key modality with value " CT " gives modality = 'CT'.
        return new StringBuffer().append(key).append(" = '").append(escapeLiteral(value.trim())).append("'").toString();
    }

    private String containsAllCondition(String key, String value) {
        return joinLikeConditions("and", key, value);
    }

    private static String joinLikeConditions(String op, String key, String value) {
        StringBuffer sb = new StringBuffer();
        // The word set from splitOperand drives the output. With key name and op "and", words a
        // and b give ( name like '%a%' ) and ( name like '%b%' ). An empty set gives an empty
        // string.
        Set words = Operator.splitOperand(value);
        for (Iterator i = words.iterator(); i.hasNext();) {
            String element = (String) i.next();
            sb.append("( ")
                .append(key.trim())
                .append(" like '%")
                .append(escapeLiteral(element.trim()))
                .append("%'")
                .append(" )");
            if (i.hasNext()) {
                sb.append(" ").append(op).append(" ");
            }
        }
        return sb.toString();
    }

    private String containsAnyCondition(String key, String value) {
        return joinLikeConditions("or", key, value);
    }

    private String containsNoneCondition(String key, String value) {
        // Negates the OR chain, e.g. not ( ( name like '%a%' ) or ( name like '%b%' ) ).
        return new StringBuffer().append("not ( ")
            .append(containsAnyCondition(key, value))
            .append(" )")
            .toString();
    }

    private static String beginsWithCondition(String key, String value) {
        // Only a trailing wildcard is added: Smi gives name like 'Smi%'.
        return new StringBuffer().append(key).append(" like '").append(escapeLiteral(value.trim())).append("%'").toString();
    }

    private static String lessOrEqualCondition(String key, String value) {
        // The bound is quoted like any other literal, e.g. age <= '40'.
        return new StringBuffer().append(key).append(" <= '").append(escapeLiteral(value.trim())).append("'").toString();
    }

    private static String lessCondition(String key, String value) {
        return new StringBuffer().append(key).append(" < '").append(escapeLiteral(value.trim())).append("'").toString();
    }

    private static String greaterOrEqualCondition(String key, String value) {
        return new StringBuffer().append(key).append(" >= '").append(escapeLiteral(value.trim())).append("'").toString();
    }

    private static String greaterCondition(String key, String value) {
        return new StringBuffer().append(key).append(" > '").append(escapeLiteral(value.trim())).append("'").toString();
    }
    
    /**
     * The value first goes through the inherited convertSimpleMatchValue. The ESCAPE clause makes
     * a backslash in the result mark the next character as literal in the LIKE pattern.
     */
    public String simpleMatch(final String key, final String value) {
        return new StringBuffer().append(key)
            .append(" like '")
            .append(escapeLiteral(convertSimpleMatchValue(value)))
            .append("' ESCAPE '\\'")
            .toString();
    }
}
