/*
 * Fixed pair of key image destinations, PACS and RIS, each carrying the label that the composer
 * compares against.
 */
package MelvaVo;

public final class KeyImageDestination {

    public final String label;

    private KeyImageDestination(final String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final KeyImageDestination PACS = new KeyImageDestination("PACS");
    public static final KeyImageDestination RIS = new KeyImageDestination("RIS");
}
