/*
 * Holds per-user search state: the username, a site configuration built from a ControlFile, the
 * preference provider, optional site codes, two preferred search field keys and whether name
 * search is allowed. Subclasses supply the factories for search and series-mover clients. The site
 * configuration and preference provider stay null until loadSiteConfiguration and
 * setPreferenceProvider are called.
 */
package SoldeRo.Gui;

import SoldeRo.Preferences.PatientSearchPreferenceProvider;
import SoldeRo.Preferences.SiteConfiguration;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SeriesMoverClient;

import LandeNor.ControlFile;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchSession {
	protected String mUsername;
	private SiteConfiguration mSiteConfiguration;
	private PatientSearchPreferenceProvider mPreferenceProvider;
	private List mSiteCodes;
	private String mPreferredSearchFieldKey1;
	private String mPreferredSearchFieldKey2;
	private boolean mSearchByPatientNameAllowed;


	public abstract SearchClient createSearchClient();
	public abstract SeriesMoverClient createSeriesMoverClient();


	protected SearchSession(String username) {
		mUsername = username;
	}

	protected SearchSession() {
	}

	public void loadSiteConfiguration(ControlFile controlFile) {
		mSiteConfiguration = new SiteConfiguration(controlFile);
	}

	public String getUsername() {
		return mUsername;
	}

	public SiteConfiguration getSiteConfiguration() {
		return mSiteConfiguration;
	}

	public PatientSearchPreferenceProvider getPreferenceProvider() {
		return mPreferenceProvider;
	}

	/**
	 * True only for a non-empty list; it is false before setSiteCodes is called and after
	 * setSiteCodes with null or an empty list.
	 */
	public boolean useSiteCodes() {
		return (mSiteCodes != null && mSiteCodes.size() > 0) ? true : false;
	}

	public List getSiteCodes() {
		return mSiteCodes;
	}

	/**
	 * Copies the entries into a new list, so a null argument leaves an empty list rather than
	 * null.
	 */
	public void setSiteCodes(List codes) {
		mSiteCodes = new ArrayList();
		if (codes != null) {
			mSiteCodes.addAll(codes);
		}
	}

	public String getPreferredSearchFieldKey1() {
		return mPreferredSearchFieldKey1;
	}

	public void setPreferredSearchFieldKey1(String key) {
		mPreferredSearchFieldKey1 = key;
	}

	/**
	 * The int overloads turn a field index into the same preference-key form that the String
	 * overloads store, using SearchFieldUi.getUserPreferenceKeyFromIndex.
	 */
	public void setPreferredSearchFieldKey1(int fieldId) {
		mPreferredSearchFieldKey1 = SearchFieldUi.getUserPreferenceKeyFromIndex(fieldId);
	}

	public String getPreferredSearchFieldKey2() {
		return mPreferredSearchFieldKey2;
	}

	public void setPreferredSearchFieldKey2(String key) {
		mPreferredSearchFieldKey2 = key;
	}

	public void setPreferredSearchFieldKey2(int fieldId) {
		mPreferredSearchFieldKey2 = SearchFieldUi.getUserPreferenceKeyFromIndex(fieldId);
	}

	public boolean isSearchByPatientNameAllowed() {
		return mSearchByPatientNameAllowed;
	}

	public void setSearchByPatientNameAllowed(boolean allowed) {
		mSearchByPatientNameAllowed = allowed;
	}

	public ControlFile getControlFile() {
		// Throws NullPointerException unless loadSiteConfiguration has run first.
		return mSiteConfiguration.getControlFile();
	}

	public void setPreferenceProvider(PatientSearchPreferenceProvider preferenceProvider) {
		mPreferenceProvider = preferenceProvider;
	}
}
