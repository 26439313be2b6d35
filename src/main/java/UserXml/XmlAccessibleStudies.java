package UserXml;

import java.util.List;

/**
 * Accession numbers of the studies a user may open, beyond those of the accessible sites.
 */
public interface XmlAccessibleStudies {

    /**
     * Returns the live list of accession number strings.
     */
    List getAccessionNumberList();
}
