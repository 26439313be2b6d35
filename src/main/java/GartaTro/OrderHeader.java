/*
 * Read-write view of one order's header: status, physicians, organization, modality, description
 * and several dates. It also holds the accession and pacs key.
 */
package GartaTro;

import java.util.Calendar;

public interface OrderHeader {


    String getStatus();


    void setStatus(String value);


    String getReferringPhysician();


    void setReferringPhysician(String value);


    String getOrganization();


    void setOrganization(String value);


    Calendar getDictatedStudyDate();


    void setDictatedStudyDate(Calendar value);


    /**
     * OrderDateComparator sorts orders through their headers, using
     * ReportViewerUtil.compareOrderDateTimes.
     */
    Calendar getStudyDateTime();


    void setStudyDateTime(Calendar value);


    String getStatusConfigKey();


    void setStatusConfigKey(String value);


    String getModality();


    void setModality(String value);


    String getReportingMd();


    void setReportingMd(String value);


    Calendar getStudyDate();


    void setStudyDate(Calendar value);


    String getAccession();


    void setAccession(String value);


    String getDescription();

    void setDescription(String value);


    String getRequestedProcedureId();


    void setRequestedProcedureId(String value);


    String getPacsKey();


    void setPacsKey(String value);

}
