/*
 * Drives the report viewer window end to end. It shows the patient and the order given as current,
 * follows a row selection in the orders table to another report, and sends an edited impression as
 * a form post. An HTTP server on loopback receives the post at the Eit path and keeps the decoded
 * body in a field for the assertion. The viewer is built from factory-made report data, a user
 * with one privilege, stub preferences and an action handler, and its components are found by
 * walking the Swing tree.
 */
package DrariNix.Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.UserModels.PrivilegeSet;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Export.PrintableLogoImageProvider;
import DrariNix.Preferences.ReportViewerPreferenceProvider;

import GartaTro.ObjectFactory;
import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.OrderHeaderList;
import GartaTro.OrderList;
import GartaTro.Patient;
import GartaTro.ReportViewerHeader;

import LandeNor.Debug;

import UserXml.XmlPrivileges;
import UserXml.XmlUser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The report viewer window with its orders, reports and patient line, and an impression sent to
 * the Eit servlet served on loopback (needs a display, e.g. Xvfb).
 */
public class ReportViewerTest {
    private HttpServer mServer;
    private JFrame mFrame;
    /**
     * Set by the server's handler when a post arrives, and read after submit returns.
     */
    private String mPosted;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (mFrame != null) {
            mFrame.dispose();
        }
    }

    @Test
    public void selectedOrderIsShownAndItsImpressionIsSent() throws Exception {
        // Assume marks the test as skipped, not failed, when no display is present.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/Eit/Eit.Execute", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body byte by byte until read returns -1 at the end of the stream.
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
                // Form bodies are URL-encoded, so decoding gives the plain field text that the
                // assertion compares.
                mPosted = URLDecoder.decode(body.toString("ISO-8859-1"), "ISO-8859-1");
                byte[] answer = "OK\n".getBytes("ISO-8859-1");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        mServer.start();

        mFrame = new JFrame();
        mFrame.setSize(800, 600);
        // A one-element array lets the anonymous handler reach the viewer, which is only assigned
        // after the handler is built.
        final ReportViewer[] viewer = new ReportViewer[1];
        // Only a data-servlet URL is passed, yet the post arrives at the Eit path on the same
        // port, so the viewer reaches that servlet through the same host and port.
        viewer[0] = new ReportViewer(mFrame, reportData(), user(),
            new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/XmlDataServlet/XmlDataServlet.Execute"),
            "A1", null, preferences(), new ActionHandler() {
                protected ReportViewer getReportViewer() {
                    return viewer[0];
                }

                protected void close() {
                    mFrame.dispose();
                }
            }, new PrintableLogoImageProvider(null), new ExportConfiguration(),
            new File(System.getProperty("java.io.tmpdir")), null, new Debug("ReportViewerTest", "stdout", "ERROR"));
        mFrame.getContentPane().add(viewer[0]);

        assertTrue(texts(viewer[0].getPatienDemographicsPane(), JLabel.class).contains("Test^Patient"));
        assertEquals("A1", viewer[0].getReportsPane().getCurrentExamId());

        // Rows follow the order list, so row 1 is the second order, A2, whose report reads
        // Findings two.
        JTable orders = (JTable) components(viewer[0].getListOfOrdersPane(), JTable.class).get(0);
        orders.setRowSelectionInterval(1, 1);
        assertEquals("A2", viewer[0].getAccession());
        assertTrue(texts(viewer[0].getReportsPane(), JEditorPane.class).toString().contains("Findings two"));

        ImpressionsTool tool = viewer[0].createImpressionsTool();
        List panes = components(tool, JEditorPane.class);
        // Only editable panes get the new text; read-only panes are left as they are.
        for (int i = 0; i < panes.size(); i++) {
            if (((JEditorPane) panes.get(i)).isEditable()) {
                ((JEditorPane) panes.get(i)).setText("Agree.");
            }
        }
        tool.submit();
        // The post names the action, the selected accession and the user's username first, and
        // ends with the text field.
        assertTrue(mPosted, mPosted.startsWith("action=set&accession=A2&username=rad1&")
            && mPosted.endsWith("&text=Agree."));
    }

    /**
     * Two final-status orders, A1 and A2, whose plain-text reports differ only in the findings
     * word.
     */
    private static GartaTro.ReportViewer reportData() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        GartaTro.ReportViewer data = factory.createReportViewer();
        Patient patient = factory.createPatient();
        patient.setName("Test^Patient");
        patient.setId("PID1");
        ReportViewerHeader header = factory.createReportViewerHeader();
        header.setPatient(patient);
        OrderHeaderList headers = factory.createOrderHeaderList();
        OrderList orders = factory.createOrderList();
        String[] findings = {"one", "two"};
        for (int i = 1; i <= 2; i++) {
            OrderHeader orderHeader = factory.createOrderHeader();
            orderHeader.setAccession("A" + i);
            orderHeader.setStatus("F");
            headers.getOrderHeaderList().add(orderHeader);
            Order order = factory.createOrder();
            order.setAccession("A" + i);
            order.setReport("Findings " + findings[i - 1] + ".");
            orders.getOrderList().add(order);
        }
        header.setOrderHeaderList(headers);
        data.setReportViewerHeader(header);
        data.setOrderList(orders);
        return data;
    }

    private static XmlUser user() throws Exception {
        UserXml.ObjectFactory factory = new UserXml.ObjectFactory();
        XmlUser user = factory.createXmlUser();
        user.setUsername("rad1");
        user.setFirstName("Ann");
        user.setLastName("Reader");
        XmlPrivileges privileges = factory.createXmlPrivileges();
        // The user's only privilege is the one for modifying impressions.
        privileges.getPrivilegeList().add(PrivilegeSet.MODIFY_EIT_IMPRESSIONS);
        user.setPrivileges(privileges);
        return user;
    }

    private static ReportViewerPreferenceProvider preferences() {
        // Gives fixed answers and ignores the setters: not on top, no split view, and the divider
        // in the middle.
        return new ReportViewerPreferenceProvider() {
            public boolean isAlwaysOnTop() {
                return false;
            }

            public void setAlwaysOnTop(boolean alwaysOnTop) {
            }

            public boolean isSplitView() {
                return false;
            }

            public void setSplitView(boolean isSplitView) {
            }

            public double getReportViewerDividerLocation() {
                return 0.5;
            }

            public void setReportViewerDividerLocation(double dividerLocation) {
            }
        };
    }

    /**
     * Searches all descendants depth-first in child order and collects those of the given type; a
     * match that is itself a container is also searched.
     */
    private static List components(Container container, Class type) {
        List found = new ArrayList();
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(components((Container) children[i], type));
            }
        }
        return found;
    }

    private static List texts(Container container, Class type) {
        List texts = new ArrayList();
        List found = components(container, type);
        for (int i = 0; i < found.size(); i++) {
            Object component = found.get(i);
            // Anything that is not a JLabel is cast to JEditorPane, so only those two types may be
            // asked for.
            texts.add(component instanceof JLabel ? ((JLabel) component).getText() : ((JEditorPane) component).getText());
        }
        return texts;
    }
}
