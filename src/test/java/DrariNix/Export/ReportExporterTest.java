/*
 * Tests the PDF export of a patient's reports, and the RIS data client's refusal of an answer with
 * another major schema version or a failed authentication. The first test builds report data
 * through the binding's factory, wraps it in a ReportViewerModel and hands that model's order maps
 * to ReportExporter. The second starts an HTTP server on loopback that answers one servlet path
 * with a fixed document and schema headers. The client is pointed at it and must throw on
 * construction. The server is kept in a field so tearDown can stop it after a failure.
 */
package DrariNix.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DrariNix.Gui.ReportViewerModel;
import DrariNix.RisDataClient.AuthenticationException;
import DrariNix.RisDataClient.IncompatibleSchemaException;
import DrariNix.RisDataClient.RisDataClient;


import GartaTro.ObjectFactory;
import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.OrderHeaderList;
import GartaTro.OrderList;
import GartaTro.Patient;
import GartaTro.ReportViewer;
import GartaTro.ReportViewerHeader;

import LandeNor.Debug;

import com.lowagie.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;


import org.junit.After;
import org.junit.Test;

/**
 * The report export to PDF, and RisDataClient's checks of a reportViewerQuery answer served on
 * loopback.
 */
public class ReportExporterTest {
    /**
     * Holds only the latest server started; serve overwrites it, so an earlier one must be stopped
     * before the next call.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /**
     * The report data is built with the binding's factory: the binding cannot read a Patient
     * element, one of whose element names is hidden.
     */
    @Test
    public void exportWritesOnePagePerOrderWithTheCurrentExamFirst() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        ReportViewer data = factory.createReportViewer();
        Patient patient = factory.createPatient();
        patient.setName("Test^Patient");
        patient.setId("PID1");
        patient.setBirthDate(new GregorianCalendar(1970, Calendar.MARCH, 4));
        ReportViewerHeader header = factory.createReportViewerHeader();
        header.setPatient(patient);
        OrderHeaderList headers = factory.createOrderHeaderList();
        OrderList orders = factory.createOrderList();
        // Two orders, A1 and A2, each paired with a header carrying the same accession.
        for (int i = 1; i <= 2; i++) {
            OrderHeader orderHeader = factory.createOrderHeader();
            orderHeader.setAccession("A" + i);
            orderHeader.setDescription("CT HEAD");
            orderHeader.setStudyDate(new GregorianCalendar(2020, Calendar.JANUARY, i));
            headers.getOrderHeaderList().add(orderHeader);
            Order order = factory.createOrder();
            order.setAccession("A" + i);
            // The report is HTML with a title; the page check below expects the title text not to
            // be drawn.
            order.setReport("<html><head><title>r</title></head><body><p>Findings " + i + ".</p></body></html>");
            order.setImpression("Normal.");
            orders.getOrderList().add(order);
        }
        header.setOrderHeaderList(headers);
        data.setReportViewerHeader(header);
        data.setOrderList(orders);
        ReportViewerModel model = new ReportViewerModel(data, null);

        File pdf = File.createTempFile("report", ".pdf");
        try {
            // A2 is named as the current exam, and the first page must carry it.
            new ReportExporter(patient, model.getOrderMap(), model.getOrderHeaderMap(),
                new PrintableLogoImageProvider(null), "A2", false, new ExportConfiguration()).export(pdf);
            PdfReader reader = new PdfReader(pdf.getPath());
            assertEquals(2, reader.getNumberOfPages());
            // ISO-8859-1 maps each content byte to one char, so PDF string literals such as (A2)
            // can be searched as text.
            String firstPage = new String(reader.getPageContent(1), "ISO-8859-1");
            assertTrue(firstPage, firstPage.contains("(A2)") && !firstPage.contains("(r)"));
        } finally {
            pdf.delete();
        }
    }

    @Test
    public void otherMajorSchemaVersionAndFailedAuthenticationAreRefused() throws Exception {
        // The document itself says major version 2, so the refusal here comes from the version
        // headers set to 3.0.
        String url = serve(document("OK", "OK"), "3", "0");
        try {
            new RisDataClient(url + "?action=reportViewerQuery", debug());
            fail("schema 3.0 accepted");
        } catch (IncompatibleSchemaException expected) {
            // the client reads 2.x only
        }
        // Stopped here because the next serve replaces the field and tearDown stops only the last
        // server.
        mServer.stop(0);
        url = serve(document("ERROR", "FAILED_AUTHENTICATION_SID"), "2", "3");
        try {
            new RisDataClient(url + "?action=reportViewerQuery", debug());
            fail("failed authentication accepted");
        } catch (AuthenticationException expected) {
            // a stale session id
        }
    }

    private String serve(final String body, final String major, final String minor) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Any other path gets a 404 with no body, since -1 as the length means none, so
                // the test fails unless the client requests the URL it was given.
                if (!exchange.getRequestURI().getPath().equals("/XmlDataServlet/XmlDataServlet.Execute")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] bytes = body.getBytes("UTF-8");
                // The schema version travels in these response headers, separate from the version
                // attributes in the body.
                exchange.getResponseHeaders().add("Syrobex-Schema-Version-Major", major);
                exchange.getResponseHeaders().add("Syrobex-Schema-Version-Minor", minor);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/XmlDataServlet/XmlDataServlet.Execute";
    }

    /**
     * A minimal answer with only the status and its two codes, fixed 2.3 version attributes and no
     * orders.
     */
    private static String document(String statusCode, String errorCode) {
        return "<ReportViewer SchemaVersionMinor=\"3\" SchemaVersionMajor=\"2\"><Status><statusCode>" + statusCode
            + "</statusCode><errorCode>" + errorCode + "</errorCode><details>test</details></Status></ReportViewer>";
    }

    private static Debug debug() {
        return new Debug("ReportExporterTest", "stdout", "ERROR");
    }
}
