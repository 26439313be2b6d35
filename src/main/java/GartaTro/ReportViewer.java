/*
 * Top-level report data: header, status, order list and the server's schema version, split into
 * major and minor parts.
 */
package GartaTro;

public interface ReportViewer {

    ReportViewerHeader getReportViewerHeader();


    void setReportViewerHeader(ReportViewerHeader value);


    Status getStatus();


    void setStatus(Status value);


    OrderList getOrderList();


    void setOrderList(OrderList value);


    int getSchemaVersionMinor();


    void setSchemaVersionMinor(int value);


    int getSchemaVersionMajor();


    void setSchemaVersionMajor(int value);

}
