/*
 * Abstract search matcher identified by a string key; equality and hashing use only the key, so
 * criteria of different subclasses with the same key are equal.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public abstract class SearchCriterion implements SearchMatcher {

	public String key = "";

	public SearchCriterion(String key) {
		this.key = key;
	}

	public abstract Match matchResult(Match match);

	public final String getName() {
		return key;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SearchCriterion))
			return false;
		SearchCriterion sc = (SearchCriterion) obj;
		return sc.getName().equals(key);
	}

	public int hashCode() {
		return key.hashCode();
	}

}
