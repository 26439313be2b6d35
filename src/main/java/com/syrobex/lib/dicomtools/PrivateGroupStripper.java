package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.TagValue;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * {@code DicomObjectUpdater} implementation class that strips all private groups from a {@code DicomObject} 
 * 
 *
 */
public class PrivateGroupStripper implements DicomObjectUpdater {
    
    private final boolean mPreserveImsInstitution;

    /**
     * Constructor.
     * @param preserveImsInstitution if {@code true}, preserve the IMS Institution field in the private DICOM group.
     */
    public PrivateGroupStripper(final boolean preserveImsInstitution) {
        mPreserveImsInstitution = preserveImsInstitution;
    }
    
    
    /**
     * Remove all private group DICOM elements from a {@code DicomObject}.
     * @param dicomObject The DICOM object.
     * @throws DicomException If building the DICOM element raises an exception.
     */
    @Override
    public void update(final DicomObject dicomObject) throws DicomException {
        // The institution value is read before the object is cleared, because clearing removes the
        // private group that holds it.
        final String imsInstitutionName = mPreserveImsInstitution ? 
                PrivateElement.getImsInstitution(dicomObject) : null;
        final DicomObject nonPrivateObject = copyNonPrivateGroups(dicomObject);
        dicomObject.clear();
        dicomObject.addGroups(nonPrivateObject);
        if (imsInstitutionName != null) {
            // The preserved value is written back after the rebuild, so this one private element
            // survives stripping.
            PrivateElement.setImsInstitution(dicomObject, imsInstitutionName, true);
        }
    }

    /**
     * Return a new {@code DicomObject} copy of the original object containing no private groups.
     * @param dicomObject The current DICOM object.
     * @return A DICOM object with no private groups.
     */
    private DicomObject copyNonPrivateGroups(final DicomObject dicomObject) {
        final DicomObject result = new DicomObject();
        final Set groupSet = new HashSet();
        for (final Enumeration e = dicomObject.enumerateVRs(false); e.hasMoreElements();) {
            final TagValue tagValue = (TagValue) e.nextElement();
            final Integer g = new Integer(tagValue.getGroup());
            // DICOM private groups have odd numbers, so only even groups are kept; the set makes
            // sure each group is copied only once.
            if ((g.intValue() & 0x01) == 0 && !groupSet.contains(g)) {
                groupSet.add(g);
                result.addGroups(dicomObject.copyGroup(g));
            }
        }
        return result;
    }
    
}
