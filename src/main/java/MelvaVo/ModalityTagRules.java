package MelvaVo;

import com.archimed.dicom.DDict;
import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Defines tag-list rules for known modalities. To get access to a specific modality, call
 * method {@link #forModality(Modality)}.
 * <p>
 * Each modality has three tag-lists: one for primary tags, one for secondary tags, and one for tertiary tags.
 * <p>
 * In addition, each modality has an "available tag list", which is defined as: MASTER - PRIMARY - SECONDARY - TERTIARY
 */
public abstract class ModalityTagRules {

    public Modality modality;

    public List masterList;	// list of all fields
    public List tagList;		// ordered list of primary fields
    public List secondaryList;	// ordered list of secondary fields
    public List tertiaryList;	// ordered list of tertiary fields

    // ==================================================================
    // static builder
    // ==================================================================

    /** The default list of primary tag fields. */
    private static final AnnotationField[] defaultTags = {
        AnnotationField.forDescription(DDict.getDescription(95)),
    	AnnotationField.forDescription(DDict.getDescription(97)),
    	AnnotationField.KO_CONTENT,
        AnnotationField.forDescription(DDict.getDescription(77)),
        AnnotationField.PATIENT_SUMMARY,
        AnnotationField.STUDY_SUMMARY,
    };

    private static final AnnotationField[] secondaryTags = {
    	AnnotationField.forDescription(DDict.getDescription(85)),
    	AnnotationField.forDescription(DDict.getDescription(147)),
        AnnotationField.SERIES_SUMMARY,
        AnnotationField.SPEED_AND_DIRECTION,
    	AnnotationField.forDescription(DDict.getDescription(148)),
    };

    private static final AnnotationField[] tertiaryTags = {
        AnnotationField.WINDOW_LEVEL,
        AnnotationField.FILTER_NAME,
        AnnotationField.COLLIMATOR_SHUTTERS,
        AnnotationField.BLANK,
    };

    // must be created before any rules register themselves
    private static Map rulesByModality = new HashMap(); // Map<Modality, ModalityTagRules>

    /**
     * Created before the static block, so the map entry for Modality.UNKNOWN is registered first.
     */
    public static final ModalityTagRules UNKNOWN_RULES = new ModalityTagRules(Modality.UNKNOWN){
        @Override
        public void initRules() {
            // default list is fine
        }};

    /**
     * These three fields are assigned in the static block below, which also registers
     * the rules in rulesByModality.
     */
    public static ModalityTagRules MR_RULES;

    public static ModalityTagRules CT_RULES;

    public static ModalityTagRules NM_RULES;

    // the rules register themselves by modality on construction
    static {
        MR_RULES = new ModalityTagRules(Modality.MR){
            @Override
            public void initRules() {
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(224)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(213)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(214)));
                addTag(tertiaryList, AnnotationField.CUBE_POSITION);
            }};

        CT_RULES = new ModalityTagRules(Modality.CT){
            @Override
            public void initRules() {
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(206)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(299)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(280)));
                addTag(tertiaryList, AnnotationField.CUBE_POSITION);
            }};

        NM_RULES = new ModalityTagRules(Modality.NM) {
            @Override
            public void initRules() {
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(195)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(320)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(207)));
                addTag(tagList, AnnotationField.forDescription(DDict.getDescription(321)));
            }
        };
    }

    // ==================================================================
    // Constructor
    // ==================================================================
    public ModalityTagRules(final Modality modality) {
        this.modality = modality;
        // Each instance gets its own copies of the default lists, so changes to one modality do
        // not affect another.
        masterList = new ArrayList(Arrays.asList(AnnotationField.ALL_FIELDS));
        tagList = new ArrayList(Arrays.asList(defaultTags));
        secondaryList = new ArrayList(Arrays.asList(secondaryTags));
        tertiaryList = new ArrayList(Arrays.asList(tertiaryTags));

        // Called from the constructor, so subclass field initialisers have not run yet. initRules
        // may only use the lists above.
        initRules();
        // Registered after initRules, so a later instance for the same modality replaces the
        // earlier one.
        rulesByModality.put(modality, this);
    }

    public abstract void initRules();

    // ==================================================================
    // Static accessor
    // ==================================================================

    /** Return the instance of ModalityTagRules registered for that modality, or the rules for
     * the unknown modality if none is registered. */
    public static ModalityTagRules forModality(final Modality modality) {
        final ModalityTagRules rules = (ModalityTagRules)rulesByModality.get(modality);
        if (rules != null) return rules;
        return UNKNOWN_RULES;
    }

    // ==================================================================
    // logical access to tags
    // ==================================================================

    public final Modality getModality() {
        return modality;
    }

    public final List getMasterList() {
        return masterList;
    }

    /**
     * Returns a sorted list of the tags in the master list that are in none of the primary,
     * secondary and tertiary lists. The returned object is a new list and may thus be safely altered.
     *
     * @return a non-null sorted list of AnnotationFields
     */
    public final List getAvailableTags() {
        final Set availTags = new HashSet(masterList);
        availTags.removeAll(tagList);
        availTags.removeAll(secondaryList);
        availTags.removeAll(tertiaryList);

        // Sorting needs AnnotationField to be Comparable; otherwise Collections.sort throws
        // ClassCastException.
        final List retList = new ArrayList(Arrays.asList(availTags.toArray()));
        Collections.sort(retList);
        return retList;
    }

    public final List getTagList() {
        return tagList;
    }

    public final List getSecondaryList() {
        return secondaryList;
    }

    public final List getTertiaryList() {
        return tertiaryList;
    }

    // ==================================================================
    // modifiers
    // ==================================================================

    public final void addTag(final List targetList, final AnnotationField tag) {
        // The check compares references, so only the master list object itself is rejected. An
        // equal copy of it passes.
        if (targetList == masterList) throw new IllegalArgumentException("targetList must not be mMasterList");

        targetList.add(tag);
    }

    public final void insertTag(final List targetList, final AnnotationField tag, final int index) {
        if (targetList == masterList) throw new IllegalArgumentException("targetList must not be mMasterList");
        // index equal to size is allowed and appends the tag at the end.
        if (index < 0 || index > targetList.size()) throw new IllegalArgumentException("index must not be out of range of targetList");

        targetList.add(index, tag);
    }

    public final void removeTag(final List sourceList, final AnnotationField tag) {
        if (sourceList == masterList) throw new IllegalArgumentException("sourceList must not be mMasterList");

        // Removes only the first occurrence. A tag that is not in the list is ignored.
        sourceList.remove(tag);
    }
}
