/*
 * Answers questions about print protocol properties from three static tables: which properties
 * accept only a fixed list of values, which five must be filled in, and what help text applies.
 * allowsRange builds on the fixed-value table, and getHelpString asks a DicomAttribute for its own
 * help before it consults the local messages.
 */
package com.syrobex.datamodels.dicom.print;

import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterProperty {
    /**
     * Maps a property to its list of allowed strings. Only FilmOrientation and FilmSizeID have
     * entries, and the map cannot change after class initialization.
     */
    private static final Map FIXED_VALUES = createFixedValuesMap();
    private static final List REQUIRED_PROPERTIES = Collections
            .unmodifiableList(Arrays.asList(new ModelProperty[] { PrintProtocol.Collate, PrintProtocol.TrueSize,
                    DicomAttribute.ImageDisplayFormat, DicomAttribute.FilmOrientation, DicomAttribute.FilmSizeID }));

    private static Map HELP_MESSAGES = createHelpMessagesMap();

    public static boolean hasFixedValues(ModelProperty _property) {
        return FIXED_VALUES.containsKey(_property);
    }

    /**
     * Returns null for a property with no entry, so check hasFixedValues first.
     */
    public static List getFixedValues(ModelProperty _property) {
        return (List) FIXED_VALUES.get(_property);
    }

    public static boolean isRequired(ModelProperty _property) {
        return REQUIRED_PROPERTIES.contains(_property);
    }

    /**
     * For example, FilmOrientation has fixed values, so this returns false before its value class
     * is checked. A non-Boolean property with no fixed list returns true.
     */
    public static boolean allowsRange(ModelProperty _property) {
        return !hasFixedValues(_property) && (_property.getValueClass() != Boolean.class);
    }

    /**
     * A DicomAttribute always answers from its own help string, even if HELP_MESSAGES has an entry
     * for it; any other property without an entry gets an empty string rather than null.
     */
    public static String getHelpString(ModelProperty _property) {
        if (_property instanceof DicomAttribute) {
            return ((DicomAttribute) _property).getHelpString();
        }

        if (HELP_MESSAGES.containsKey(_property)) {
            return (String) HELP_MESSAGES.get(_property);
        }

        return "";
    }

    private static Map createFixedValuesMap() {
        Map map = new HashMap();
        map.put(DicomAttribute.FilmOrientation, Arrays.asList(new String[] { "LANDSCAPE", "PORTRAIT" }));
        map.put(DicomAttribute.FilmSizeID, Arrays.asList(DicomPrintConstants.getFilmSizes()));
        return Collections.unmodifiableMap(map);
    }

    private static Map createHelpMessagesMap() {
        Map map = new HashMap();

        map.put(PrintProtocol.Name, "The name of the printer protocol.");
        map.put(PrintProtocol.Collate, "If enabled, multiple copies of films will be printed as\n"
                + "separate jobs, in sequential order. If disabled, each\n"
                + "film will be printed the specified number of times before\n" + "printing the next one.");
        map.put(PrintProtocol.TrueSize, "If enabled, images will be printed life-size.");

        return map;
    }
}
