package MelvaVo;

public final class SearchCompleteListener implements SelectionHandler {
    private final SearchController.ViewerSelectionModel searchOwner;

    public SearchCompleteListener(final SearchController.ViewerSelectionModel searchOwner) {
        this.searchOwner = searchOwner;
    }

    public void handle(final DataModelEvent event) {
        // Partial results are ignored, so the refresh runs once per search.
        if (!event.complete) return; // We only care about the final event.
        SearchController.ViewerSelectionModel.refreshSearch(this.searchOwner);
    }
}
