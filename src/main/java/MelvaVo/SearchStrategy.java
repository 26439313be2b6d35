/*
 * Callbacks for one search: the match to run, result filtering, and handling of an empty result.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import java.util.List;

public interface SearchStrategy {
    void onResults(List results);

    Match getSearchMatch();

    void onNoResults(ViewerWindow window);
}
