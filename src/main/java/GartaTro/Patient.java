/*
 * Patient identity: id, name, sex and birth date.
 */
package GartaTro;

import java.util.Calendar;

public interface Patient {


    String getSex();


    void setSex(String value);


    Calendar getBirthDate();


    void setBirthDate(Calendar value);


    String getName();


    void setName(String value);


    String getId();


    void setId(String value);

}
