package GartaTro.impl;

/**
 * Marks the classes of this package as generated for the JAXB 1.0 runtime.
 */
public class JAXBVersion {
}
