package MelvaVo;

/**
 * A typed constant set, compared by identity. Only toString exposes the label.
 */
public final class StudyRelation {

    public static final StudyRelation current = new StudyRelation("CURRENT");
    /**
     * comparison is not final and is assigned in the static block below.
     */
    public static StudyRelation comparison;

    static {
        // the COMPARISON instance is created and assigned
        comparison = new StudyRelation("COMPARISON");
    }

    public static final StudyRelation differentPatient = new StudyRelation("DIFFERENT_PATIENT");
    public static final StudyRelation newAccession = new StudyRelation("NEW_ACCESSION");
    public static final StudyRelation other = new StudyRelation("OTHER");

    private String label;

    private StudyRelation(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
