/*
 * Describes a match as a live list of clauses plus an optional name, each with set and unset
 * controls.
 */
package BridaRo;

public interface XmlMatchType {
    
    java.util.List getClause();
    
    
    boolean isSetClause();
    
    
    void unsetClause();
    
    java.lang.String getName();
    
    
    void setName(java.lang.String value);
    
    
    boolean isSetName();
    
    
    void unsetName();
    
}
