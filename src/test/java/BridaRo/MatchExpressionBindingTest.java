/*
 * Checks that a match-expression XML document unmarshals through JAXB and converts into a
 * NamedMatch with the expected name, clause and term. The test then converts the NamedMatch back
 * and marshals it to the same text. The round trip compares text exactly, so element order and the
 * namespace prefix both matter.
 */
package BridaRo;

import static org.junit.Assert.assertEquals;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class MatchExpressionBindingTest {

    private static final String DOC = "<ns1:MatchExpression xmlns:ns1=\"http://www.vendor.example/PACS/XmlSchema/BridaRo\">"
            + "<Name>ct</Name><Clause><Term><Attribute>Modality</Attribute><Operator>Equals</Operator>"
            + "<Value>CT</Value></Term></Clause></ns1:MatchExpression>";

    @Test
    public void matchExpressionDocumentConvertsToNamedMatchAndBack() throws Exception {
        // The context is built for the package BridaRo, so it binds that package's classes,
        // XmlMatchExpression among them.
        JAXBContext context = JAXBContext.newInstance("BridaRo");
        XmlMatchExpression xml = (XmlMatchExpression) context.createUnmarshaller().unmarshal(new StringReader(DOC));

        NamedMatch match = MatchExpressionConvertor.createNamedMatch(xml);
        assertEquals("ct", match.getName());
        assertEquals(1, match.getNumberOfClauses());
        Term term = match.getClause(0).getTerm(0);
        assertEquals("Modality", term.getAttribute());
        assertEquals(Operator.EQUALS, term.getOperator());
        assertEquals("CT", term.getValue());

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(MatchExpressionConvertor.createXmlMatchExpression(match), out);
        // The marshaller writes an XML declaration first. Everything up to and including its
        // closing "?>" is cut off before the output is compared with DOC.
        assertEquals(DOC, out.toString().substring(out.toString().indexOf("?>") + 2));
    }
}
