/*
 * Converts search matches in both directions between the in-memory model (NamedMatch, Clause,
 * Term) and the JAXB-generated XML types. Reading walks a match's XML clauses and each clause's
 * XML terms, building the model objects bottom-up through createClause and createTerm. Writing
 * runs the same shape in reverse: copyMatchData, then createXmlClause, then createXmlTerm, each
 * getting its element from a new ObjectFactory. Operators travel as text, parsed by
 * Operator.fromString on the way in and written with toString on the way out. Old-format Match
 * objects are first wrapped in a NamedMatch with a fixed placeholder name and are then written
 * like any other match.
 */
package XmlSchema.MatchExpression;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import BridaRo.ObjectFactory;
import BridaRo.XmlClauseType;
import BridaRo.XmlMatchExpression;
import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

public class MatchExpressionConvertor 
{

  static String mId = "$Id: MatchExpressionConvertor.java,v 1.6 2004/10/21 04:36:11 jdoe Exp $";

  /**
   * Names the NamedMatch after the XML element and adds one Clause per XML clause, in list order;
   * an element with no clauses gives a named match with no clauses.
   */
  public static NamedMatch createNamedMatch(XmlMatchType matchType)
  {
    NamedMatch match = new NamedMatch(matchType.getName());
    for(XmlClauseType clauseType : (List<XmlClauseType>)(matchType.getClause())) //The generics here are a little sketch
      match.addClause(createClause(clauseType));

    return match;   
  }

  public static Clause createClause(XmlClauseType clauseType)
  {
    Clause clause = new Clause();
    for(XmlTermType termType : (List<XmlTermType>)(clauseType.getTerm())) //The generics here are a little sketch too
      clause.addTerm(createTerm(termType));

    return clause;
  }

  /**
   * Attribute and value are copied as they are; only the operator text is interpreted, and unknown
   * text is handled however Operator.fromString handles it.
   */
  public static Term createTerm(XmlTermType termType)
  {
    Operator operator = Operator.fromString(termType.getOperator());
    return new Term(termType.getAttribute(), operator, termType.getValue());
  }


  public static XmlMatchExpression createXmlMatchExpression(NamedMatch match) throws JAXBException
  {
    ObjectFactory factory = new ObjectFactory();
    XmlMatchExpression xmlMatchExpression = factory.createXmlMatchExpression();
    // XmlMatchExpression is passed where copyMatchData expects an XmlMatchType, so both writers
    // share the same name-and-clause copying.
    copyMatchData(xmlMatchExpression, match);
    return xmlMatchExpression;
  }

  /**
   * Returns a new XmlMatchType with the name of namedMatch containing the
   * matchData found in namedMatch
   */
  public static XmlMatchType createXmlMatch(NamedMatch namedMatch) throws JAXBException
  {
	  ObjectFactory factory = new ObjectFactory();
	  XmlMatchType xmlMatchType = factory.createXmlMatchType();
	  copyMatchData(xmlMatchType, namedMatch);
	  return xmlMatchType;
  }


  public static XmlMatchExpression createXmlMatchExpression(Match oldMatch) throws JAXBException
  {
    //
    // Converts from the old match format to the new.
    //
    NamedMatch namedMatch = new NamedMatch("Created by MatchExpressionConvertor", oldMatch); 
    // Every match converted this way carries the same placeholder name, so the name does not
    // identify the source match.
    return createXmlMatchExpression(namedMatch);
  }

  public static XmlMatchType createXmlMatch(Match oldMatch) throws JAXBException
  {
    // Create a new match with a dummy name and copy in all the data to the new format
    NamedMatch namedMatch = new NamedMatch("Created by MatchExpressionConvertor", oldMatch);
    return createXmlMatch(namedMatch);
  }

  /**
   * Clauses are appended in the NamedMatch's iterator order to the list returned by getClause,
   * which is how a JAXB list property is filled, since it has no setter.
   */
  private static void copyMatchData(XmlMatchType xmlMatchType, NamedMatch namedMatch) throws JAXBException
  {
    xmlMatchType.setName(namedMatch.getName());
    Iterator clauseIter = namedMatch.clauseIterator();
    while(clauseIter.hasNext())
    {
      Clause clause = (Clause)clauseIter.next();
      xmlMatchType.getClause().add(createXmlClause(clause));
    }
  } 

  /**
   * Terms are appended in the clause's iterator order; a clause with no terms yields an empty XML
   * clause.
   */
  public static XmlClauseType createXmlClause(Clause clause) throws JAXBException
  {
    ObjectFactory factory = new ObjectFactory();
    XmlClauseType xmlClauseType = factory.createXmlClauseType();
    Iterator termIter = clause.termIterator();
    while(termIter.hasNext())
    {
      Term term = (Term)termIter.next();
      xmlClauseType.getTerm().add(createXmlTerm(term));
    }
    return xmlClauseType;
  }

  public static XmlTermType createXmlTerm(Term term) throws JAXBException
  {
	  ObjectFactory factory = new ObjectFactory();
	  XmlTermType xmlTermType = factory.createXmlTermType();
	  xmlTermType.setAttribute(term.getAttribute());
	  // The operator is stored as its toString text, which is the form createTerm later passes to
	  // Operator.fromString.
	  xmlTermType.setOperator(term.getOperator().toString());
	  xmlTermType.setValue(term.getValue());
	  return xmlTermType;
  }

}
