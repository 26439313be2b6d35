/*
 * Builds a layout protocol from the JAXB factory types, deep-copies it with QuameNia, stamps the
 * current schema version on the copy and marshals it with the QuameNia package context. Fixed
 * fragments of the resulting XML are then checked. The expected text fixes element order, number
 * formatting and the version attributes, so a change to the bound classes or to the version shows
 * up here.
 */
package QuameNia;

import static org.junit.Assert.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;
import XmlSchema.QuameNia;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.junit.Test;

public class LayoutProtocolBindingTest {

    /**
     * A protocol with a window/level preset, copied by QuameNia and written as PresetStore
     * writes it.
     */
    @Test
    public void copiedProtocolIsWrittenWithItsWindowLevelPreset() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        XmlLayoutProtocol protocol = factory.createXmlLayoutProtocol();
        protocol.setName("Chest");
        protocol.setStudyMatch(MatchExpressionConvertor.createXmlMatch(
                new NamedMatch("study", new Clause(new Term("Modality", Operator.EQUALS, "CT")))));
        XmlGridLayoutType grid = factory.createXmlGridLayoutType();
        grid.setNumberOfRows(2);
        grid.setNumberOfColumns(3);
        protocol.setSeriesLayout(grid);
        XmlWindowLevelPresetType preset = factory.createXmlWindowLevelPresetType();
        preset.setName("Lung");
        preset.setKeycode(1);
        preset.setWidth(1500);
        preset.setCentre(-600);
        protocol.getWindowLevelPreset().add(preset);

        // The version is set on the copy, not the original, so the marshalled attributes and the
        // SchemaVersion element come from the copy.
        XmlLayoutProtocol copy = QuameNia.deepCopy(protocol);
        QuameNia.setSchemaVersionToCurrent(copy);
        Marshaller marshaller = JAXBContext.newInstance("QuameNia").createMarshaller();
        // Unformatted output puts no whitespace between elements, which the literal expected
        // strings depend on.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
        StringWriter out = new StringWriter();
        marshaller.marshal(copy, out);

        String xml = out.toString();
        // contains rather than equals, because an XML declaration precedes the root; everything
        // between the series layout and the preset is left unchecked.
        assertTrue(xml, xml.contains("<LayoutProtocol SchemaVersionMinor=\"4\" SchemaVersionMajor=\"1\">"
                + "<SchemaVersion>1</SchemaVersion><Name>Chest</Name><StudyMatch><Name>study</Name><Clause><Term>"
                + "<Attribute>Modality</Attribute><Operator>Equals</Operator><Value>CT</Value></Term></Clause></StudyMatch>"
                + "<SeriesLayout><NumberOfRows>2</NumberOfRows><NumberOfColumns>3</NumberOfColumns></SeriesLayout>"));
        // Width and Centre were set as 1500 and -600 but are expected as "1500.0" and "-600.0".
        // The expected text also holds a ShowReport element of false that the test never set.
        assertTrue(xml, xml.endsWith("<WindowLevelPreset><Name>Lung</Name><Keycode>1</Keycode><Width>1500.0</Width>"
                + "<Centre>-600.0</Centre></WindowLevelPreset><ShowReport>false</ShowReport></LayoutProtocol>"));
    }
}
