/*
 * Declares access to a raw list of terms, plus calls that test whether it is set and that unset
 * it.
 */
package BridaRo;

public interface XmlClauseType {
    
    java.util.List getTerm();
    
    
    boolean isSetTerm();
    
    
    void unsetTerm();
    
}
