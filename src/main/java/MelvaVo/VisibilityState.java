package MelvaVo;

/**
 * Enumerator to display the visibility state.
 * <p>Usage: VisibilityState <i>variable</i> = VisibilityState.HIDE
 * <br>You can access the value of this enumerator via the .toString method.
 * <br>You can compare if it's a specific state by using the .equals method.
 */

public final class VisibilityState {
    //--- hiding the text
    public static final VisibilityState HIDE = new VisibilityState("HIDE"); // NON-NLS
    //--- showing the text
    public static final VisibilityState SHOW = new VisibilityState("SHOW"); // NON-NLS

    private String label;

    private VisibilityState(final String label) {
        this.label = label;
    }

    /**
     * Override the default equal functionality for VisibilityState
     *
     * @param o obj to be compared
     * @return true if the label of VisibilityState is equal, false otherwise
     */
    public boolean equals(final Object o) {
        // Both constants have distinct labels, so equals works the same as an identity test.
        if (o == this) {
            return true;
        }
        if (!(o instanceof VisibilityState)) {
            return false;
        }
        final VisibilityState vs = (VisibilityState) o;
        // Matches by label, which also holds across separate instances that share a label.
        return label.equals(vs.label);
    }

    /**
     * Override the default hashcode functionality for VisibilityState
     *
     * @return the hashcode for VisibilityState
     */
    public int hashCode() {
        return label.hashCode();
    }

    /**
     * @return the label of VisibilityState
     */
    public String toString() {
        return label;
    }
}
