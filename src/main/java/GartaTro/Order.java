/*
 * Read-write view of one order: history, accession, requested procedure id, report, pacs key and
 * impression text.
 */
package GartaTro;

public interface Order {


    String getHistory();


    void setHistory(String value);


    String getAccession();


    void setAccession(String value);


    String getRequestedProcedureId();


    void setRequestedProcedureId(String value);


    String getReport();


    void setReport(String value);


    /**
     * OrderDateComparator uses this key in IHE mode and the accession otherwise.
     */
    String getPacsKey();


    void setPacsKey(String value);


    String getImpression();


    void setImpression(String value);

}
