/*
 * Each field of the overlay text is a named object that is either a dictionary attribute of the
 * shown image or a value the viewer computes. Creation goes through computed or forDescription,
 * which store each field by name in a shared map and in creation order, so one name always gives
 * the same object. getText reads the attribute from the series header, formatting dates through
 * the overlay, or builds the computed text from the view model and the current series.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import com.archimed.dicom.DDict;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One field of the text written over the images (the overlay): a DICOM attribute of the shown
 * image, named by its dictionary description, or a value the viewer computes (window/level, zoom,
 * image position, summaries). Fields are interned by name, so they are compared by identity.
 */
public final class AnnotationField implements Comparable
{
    /**
     * FIELDS and ORDER must be declared before the constants below: static initialisers run in
     * textual order, and computed and forDescription write into them.
     */
    private static final Map FIELDS = new HashMap();
    private static final List ORDER = new ArrayList();
    private static Map tagsByDescription;

    /**
     * Marks a field that has no dictionary index; getText then computes its text or returns an
     * empty string.
     */
    private static final int COMPUTED = -1;

    public static final AnnotationField BLANK = computed(" ");
    public static final AnnotationField PATIENT_SUMMARY = computed("Patient Summary");
    public static final AnnotationField STUDY_SUMMARY = computed("Study Summary");
    public static final AnnotationField SERIES_SUMMARY = computed("Series Summary");
    public static final AnnotationField KO_CONTENT = computed("Key Object Content");
    public static final AnnotationField SPEED_AND_DIRECTION = computed("Speed and Direction");
    public static final AnnotationField WINDOW_LEVEL = computed("Window/Level");
    public static final AnnotationField ZOOM = computed("Zoom");
    public static final AnnotationField IMAGE_POSITION = computed("Image Position");
    public static final AnnotationField CUBE_POSITION = computed("Cube Position");
    public static final AnnotationField FILTER_NAME = computed("Filter Name");
    public static final AnnotationField COLLIMATOR_SHUTTERS = computed("Collimator Shutters");

    public static final AnnotationField PATIENT_NAME = forDescription(DDict.getDescription(147));
    public static final AnnotationField PATIENT_ID = forDescription(DDict.getDescription(148));
    public static final AnnotationField PATIENT_BIRTH_DATE = forDescription(DDict.getDescription(150));
    public static final AnnotationField ACCESSION_NUMBER = forDescription(DDict.getDescription(77));
    public static final AnnotationField STUDY_DATE = forDescription(DDict.getDescription(64));
    public static final AnnotationField STUDY_DESCRIPTION = forDescription(DDict.getDescription(95));

    /** Every field known so far, in the order they were made. */
    public static final AnnotationField[] ALL_FIELDS = (AnnotationField[]) ORDER.toArray(new AnnotationField[0]);

    /** The name shown for the field: the attribute's description or the computed value's name. */
    public final String value;
    private final int tag;

    private AnnotationField(String value, int tag)
    {
        this.value = value;
        this.tag = tag;
    }

    private static synchronized AnnotationField computed(String name)
    {
        AnnotationField field = new AnnotationField(name, COMPUTED);
        FIELDS.put(name, field);
        ORDER.add(field);
        return field;
    }

    /**
     * The field showing the attribute with that dictionary description; the same object for the
     * same description.
     */
    public static synchronized AnnotationField forDescription(String description)
    {
        AnnotationField field = (AnnotationField) FIELDS.get(description);
        if (field == null) {
            Integer tag = (Integer) descriptionIndex().get(description);
            // A description missing from the dictionary still gives a field, but it is marked
            // computed, so its text is always empty.
            field = new AnnotationField(description, tag == null ? COMPUTED : tag.intValue());
            FIELDS.put(description, field);
            ORDER.add(field);
        }
        return field;
    }

    private static Map descriptionIndex()
    {
        if (tagsByDescription == null) {
            tagsByDescription = new HashMap();
            // The index is built on the first lookup by scanning dictionary indices 0 to 5999. For
            // a description that several indices share, the first index wins.
            for (int index = 0; index < 6000; index++) {
                String description = DDict.getDescription(index);
                if (description != null && !tagsByDescription.containsKey(description)) {
                    tagsByDescription.put(description, new Integer(index));
                }
            }
        }
        return tagsByDescription;
    }

    /**
     * The text of the field for the shown image; empty when the image has no such value.
     */
    public String getText(ImageOverlay overlay, DatasetSeries series, ImageId imageId, DatasetSeries currentSeries,
        ImageId currentImageId)
    {
        // For a field with a dictionary index, the stored tag is that index, and it is passed
        // straight to the header lookup.
        if (tag != COMPUTED) {
            return attribute(overlay, series, imageId, tag);
        }
        ViewportModel view = overlay.getViewModel();
        if (this == WINDOW_LEVEL) {
            return view.isImageAvailable() ? overlay.getWindowLevel().getUiString() : "";
        }
        if (this == ZOOM) {
            // The zoom factor is shown as a rounded percentage; for example, 1.5 gives "Zoom:
            // 150%".
            return view.isImageAvailable() ? "Zoom: " + Math.round(view.getZoom() * 100.0) + "%" : "";
        }
        if (this == IMAGE_POSITION) {
            java.util.List ids = currentSeries.getImageIds();
            int index = ids.indexOf(currentImageId);
            // Positions count from one within the current series: the third of ten images gives
            // "Image: 3 / 10". An image not found in the series gives an empty string.
            return index < 0 ? "" : "Image: " + (index + 1) + " / " + ids.size();
        }
        if (this == PATIENT_SUMMARY) {
            // Summaries join several dictionary indices, leaving out any that are empty on this
            // image.
            return join(new String[] { attribute(overlay, series, imageId, 147), attribute(overlay, series, imageId, 148),
                attribute(overlay, series, imageId, 150), attribute(overlay, series, imageId, 152) });
        }
        if (this == STUDY_SUMMARY) {
            return join(new String[] { attribute(overlay, series, imageId, 64), attribute(overlay, series, imageId, 95) });
        }
        if (this == SERIES_SUMMARY) {
            return join(new String[] { attribute(overlay, series, imageId, 428), attribute(overlay, series, imageId, 97) });
        }
        // BLANK, and computed values this image does not carry, write nothing
        return "";
    }

    private static String attribute(ImageOverlay overlay, DatasetSeries series, ImageId imageId, int tag)
    {
        SeriesHeader header = series.getSeriesHeader();
        // A value the header lacks comes back null and is shown as an empty string; dates use the
        // overlay's format, and other values are trimmed.
        Object value = header.getElementValue(imageId, tag, null);
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return overlay.formatDate((Date) value);
        }
        return value.toString().trim();
    }

    private static String join(String[] parts)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            // Empty parts are skipped, and one space goes between the rest, so {"A", "", "B"}
            // gives "A B".
            if (parts[i].length() == 0) {
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(parts[i]);
        }
        return buffer.toString();
    }

    /** Fields sort by name. */
    public int compareTo(Object o)
    {
        // Fields are ordered by name ignoring case, so "zoom" and "Zoom" sort level even though
        // they are separate objects.
        return value.compareToIgnoreCase(((AnnotationField) o).value);
    }

    public String toString()
    {
        return value;
    }
}
