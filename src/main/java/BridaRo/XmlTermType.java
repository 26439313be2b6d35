/*
 * Describes a term with three optional string properties: value, attribute and operator. Each can
 * report whether it is set and can be returned to unset.
 */
package BridaRo;

public interface XmlTermType {
    
    java.lang.String getValue();
    
    void setValue(java.lang.String value);
    
    boolean isSetValue();
    
    void unsetValue();
    
    java.lang.String getAttribute();
    
    void setAttribute(java.lang.String value);
    
    boolean isSetAttribute();
    
    void unsetAttribute();
    
    java.lang.String getOperator();
    
    void setOperator(java.lang.String value);
    
    boolean isSetOperator();
    
    void unsetOperator();
    
}
