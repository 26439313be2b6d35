/*
 * Captures per-image attributes from a SeriesHeader, namely SOP instance UID, frame count, echo
 * number, size and series modality, and decides whether two images belong together. createMatcher
 * and compareKeys both delegate to the private matches method of the first key.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import com.syrobex.lib.dicomtools.Modality;

public final class SeriesMatchKey {
    private final boolean checkGeometry;
    private String sopInstanceUid;
    private boolean singleFrame;
    private int echoNumber;
    private int columns;
    private int rows;
    private Modality modality;

    public SeriesMatchKey(SeriesHeader header, ImageId image, boolean checkGeometry) {
        int index = image.getSeriesHeaderIndex();
        sopInstanceUid = header.getImageSopInstanceUid(index);
        // Missing header values fall back to defaults: single-frame, and zero columns, rows and
        // echo number, so two images that both lack a size still pass the geometry check.
        singleFrame = true;
        try {
            singleFrame = header.getImageNumberOfFrames(index) <= 1;
        }
        catch (J2cMissingValueException ignored) {}
        columns = 0;
        try {
            columns = header.getImageColumns(index);
        }
        catch (J2cMissingValueException ignored) {}
        rows = 0;
        try {
            rows = header.getImageRows(index);
        }
        catch (J2cMissingValueException ignored) {}
        echoNumber = 0;
        try {
            echoNumber = header.getImageEchoNumber(index);
        }
        catch (J2cMissingValueException ignored) {}
        modality = Modality.getInstance(header.getSeriesModality());

        this.checkGeometry = checkGeometry;
    }

    private boolean matches(SeriesMatchKey other) {
        // Only this key's modality and checkGeometry flag are consulted, so swapping the keys can
        // change the result; projection modalities never match, not even the same image.
        if (DatasetSeries.isProjectionModality(modality))
            return false;

        // MR images only match when they share the echo number
        if (this.modality == Modality.MR && this.echoNumber != other.echoNumber) {
            return false;
        }

        // Different instances only match when both are single-frame
        if (!StringCheck.stringsEqual(sopInstanceUid, other.sopInstanceUid) && (!singleFrame || !other.singleFrame)) {
            return false;
        }
        // Example: with checkGeometry on, a 512 by 512 key does not match a 256 by 256 key even
        // when every other test passes.
        if (checkGeometry && (columns != other.columns || rows != other.rows)) {
            return false;
        }
        return true;
    }

    public static SeriesMatcher createMatcher() {
        return new SeriesMatcher() {
            public boolean matches(SeriesMatchKey one, SeriesMatchKey two) {
                return compareKeys(one, two);
            }
        };
    }

    public static boolean compareKeys(final SeriesMatchKey key1, SeriesMatchKey key2) {
        return key1.matches(key2);
    }
}
