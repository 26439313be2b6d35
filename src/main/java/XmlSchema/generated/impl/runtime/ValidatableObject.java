package XmlSchema.generated.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * Generated class that can be checked against its schema fragment.
 */
public interface ValidatableObject extends XMLSerializable {

    /**
     * Builds the grammar that this object is checked against.
     */
    DocumentDeclaration createRawValidator();

    Class getPrimaryInterface();
}
