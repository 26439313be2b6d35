/*
 * Checks that the GartaTro JAXB binding reads a RIS report document, skipping an element it does
 * not know, and writes the same document back. The context is built from the package name and its
 * unmarshaller is made lenient. The root and one order's fields are checked before the root is
 * marshalled again.
 */
package GartaTro;

import static org.junit.Assert.assertEquals;

import XmlSchema.Util.LenientValidationHandler;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.junit.Test;

public class ReportViewerBindingTest {

    private static final String DOC = "<ReportViewer SchemaVersionMinor=\"3\" SchemaVersionMajor=\"2\">"
            + "<Status><statusCode>OK</statusCode><errorCode>OK</errorCode><details>done</details></Status>"
            + "<OrderList numberOfOrders=\"1\"><Order accession=\"A7\" pacsKey=\"K1\"><report>Normal chest.</report>"
            + "<history>Cough</history><impression>No disease</impression></Order></OrderList></ReportViewer>";

    /**
     * Read as RisDataClient reads it: the context of the package, made lenient, so that an element
     * the client does not know (here after the orders) is skipped.
     */
    @Test
    public void risReportDocumentIsReadAndWrittenBack() throws Exception {
        JAXBContext context = JAXBContext.newInstance("GartaTro", getClass().getClassLoader());
        Unmarshaller unmarshaller = context.createUnmarshaller();
        LenientValidationHandler.makeUnmarshallerLenient(unmarshaller);
        // Adds an unknown element after the order list so the lenient handler has something to
        // skip.
        String withUnknown = DOC.replace("</OrderList>", "</OrderList><Signature>x</Signature>");
        ReportViewerRoot root = (ReportViewerRoot) unmarshaller.unmarshal(new StringReader(withUnknown));

        assertEquals(2, root.getSchemaVersionMajor());
        assertEquals(StatusCode.OK, root.getStatus().getStatusCode());
        assertEquals(1, root.getOrderList().getNumberOfOrders());
        Order order = root.getOrderList().getOrderList().get(0);
        assertEquals("A7", order.getAccession());
        assertEquals("Normal chest.", order.getReport());
        assertEquals("No disease", order.getImpression());

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(root, out);
        // Drops everything up to the end of the XML declaration; what follows must equal the input
        // without the unknown element, with the same order.
        assertEquals(DOC, out.toString().substring(out.toString().indexOf("?>") + 2));
    }
}
