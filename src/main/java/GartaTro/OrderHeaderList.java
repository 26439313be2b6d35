/*
 * Collection of order headers, with its stated count and a study date label.
 */
package GartaTro;

import java.util.List;

public interface OrderHeaderList {


    int getNumberOfOrderHeaders();


    void setNumberOfOrderHeaders(int value);


    List getOrderHeaderList();


    String getStudyDateLabel();

    void setStudyDateLabel(String value);

}
