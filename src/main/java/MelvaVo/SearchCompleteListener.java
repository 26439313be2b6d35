/*
 * Refreshes the owning search pane only when a data model event reports itself complete;
 * intermediate events are dropped.
 */
package MelvaVo;

public final class SearchCompleteListener implements SelectionHandler {
    private final DicomSearchPane searchOwner;

    public SearchCompleteListener(final DicomSearchPane searchOwner) {
        this.searchOwner = searchOwner;
    }

    public void handle(final DataModelEvent event) {
        if (!event.complete) return; // We only care about the final event.
        DicomSearchPane.refreshSearch(this.searchOwner);
    }
}
