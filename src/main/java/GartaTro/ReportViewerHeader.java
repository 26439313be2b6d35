/*
 * Report header holding the patient, the order header list and an IHE-mode flag.
 */
package GartaTro;

public interface ReportViewerHeader {


    OrderHeaderList getOrderHeaderList();


    void setOrderHeaderList(OrderHeaderList value);


    Patient getPatient();


    void setPatient(Patient value);


    boolean isIheMode();


    void setIheMode(boolean value);

}
