package MelvaVo;

/**
 * SOP classes that the viewer recognises by their UID.
 */
public final class Uid {
    /** Key Object Selection Document: the key images of a study. */
    public static final Uid KeyImage = new Uid("1.2.840.10008.5.1.4.1.1.88.59");

    public final String uid;

    /**
     * Private, so the constants declared here are the only instances.
     */
    private Uid(String uid) {
        this.uid = uid;
    }
}
