/*
 * Checks Modality lookups and per-modality answers. Codes resolve to shared constants; null, empty
 * and unknown codes resolve to UNKNOWN; and each constant reports its code string, projection
 * radiography status and default SOP class UID.
 */
package com.syrobex.lib.dicomtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModalityTest {

    @Test
    public void codesLookUpOneInstanceAndUnknownCodesGiveUnknown() {
        // assertSame requires the constant itself, not an equal new object.
        assertSame(Modality.CT, Modality.getInstance("CT"));
        // Surrounding spaces and lower case still find the constant.
        assertSame(Modality.PR, Modality.getInstance(" pr "));
        assertSame(Modality.UNKNOWN, Modality.getInstance(null));
        assertSame(Modality.UNKNOWN, Modality.getInstance(""));
        assertSame(Modality.UNKNOWN, Modality.getInstance("XYZ"));
        assertEquals("MR", Modality.MR.getModalityString());
        // UNKNOWN's code string is empty, not null.
        assertEquals("", Modality.UNKNOWN.getModalityString());
        // UNKNOWN is left out of the full list but heads the preference list of 13 checked below.
        assertFalse(Modality.getAllModalities().contains(Modality.UNKNOWN));
    }

    @Test
    public void modalitiesAnswerWhatTheViewerAsksOfThem() {
        assertTrue(Modality.isProjectionRadiography(Modality.CR));
        assertTrue(Modality.isProjectionRadiography(Modality.DX));
        assertTrue(Modality.isProjectionRadiography(Modality.MG));
        assertFalse(Modality.isProjectionRadiography(Modality.CT));
        assertFalse(Modality.isProjectionRadiography(Modality.UNKNOWN));
        assertEquals("1.2.840.10008.5.1.4.1.1.2", Modality.CT.getDefaultSopClassUid());
        assertEquals("1.2.840.10008.5.1.4.1.1.7", Modality.OT.getDefaultSopClassUid());
        // UNKNOWN has no default SOP class UID and returns null.
        assertNull(Modality.UNKNOWN.getDefaultSopClassUid());
        assertSame(Modality.UNKNOWN, Modality.getPreferenceModalities().get(0));
        assertEquals(13, Modality.getPreferenceModalities().size());
    }
}
