/*
 * Holds preference values: a colour image flag, first page, language and two integer query
 * settings.
 */
package UserXml;

public interface XmlPreferences {

    boolean isColourImage();

    void setColourImage(boolean value);

    int getQuery1();

    void setQuery1(int value);

    String getFirstPage();

    void setFirstPage(String value);

    String getLanguage();

    void setLanguage(String value);

    int getQuery2();

    void setQuery2(int value);
}
