package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.DicomAttribute;

/**
 * Serialized form of a DicomAttribute: its group and element, which name the one constant again
 * when read back.
 */
public class DicomAttributeTransferObject1 {
    private int mGroup;
    private int mElement;

    public DicomAttributeTransferObject1() {
    }

    public DicomAttributeTransferObject1(DicomAttribute attribute) {
        this.mGroup = attribute.getGroup();
        this.mElement = attribute.getElement();
    }

    /**
     * @throws IllegalStateException if no DicomAttribute constant has the stored tag
     */
    public DicomAttribute readResolve() {
        // Resolved by tag, so the result is the shared DicomAttribute constant and not a new
        // instance.
        DicomAttribute attribute = DicomAttribute.getInstance(mGroup, mElement);
        if (attribute == null) {
            // Hex without leading zeros: group 0x0028, element 0x0010 gives "(28,10)".
            throw new IllegalStateException("No DicomAttribute for (" + Integer.toHexString(mGroup) + ","
                    + Integer.toHexString(mElement) + ")");
        }
        return attribute;
    }
}
