package MelvaVo;

import DataModels.AdvancedPropertyChangeSupport;

import SoldeRo.Search.SeriesSearcher;

import StringUtilities.StringCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Base data source carrying a display name, an optional user label, a description and bound
 * property change events.
 */
public abstract class AbstractSeriesEntry implements DataSource {

	/*----------DATA MEMBERS----------*/

	//PropertyChangeSupport instance for bound properties
	private final AdvancedPropertyChangeSupport changeSupport;
	private final SeriesSearcher searcher;

	/** The name of the data source, i.e. the name of the DB or the server */
	public final DisplayName study;

	/** The list of children. May be null. */
	private final List children;

	/** Description */
	public String description;

	/** The user-given name for this object, e.g. "Store 119" */
	public String name;

	/*----------CONSTRUCTOR----------*/
	public AbstractSeriesEntry(final DisplayName study, final String description, final String name,
			final SeriesSearcher searcher) {
		this(study, description, name, searcher, null);
	}

	public AbstractSeriesEntry(final DisplayName study, final String description, final String name,
			final SeriesSearcher searcher, final List children) {

		changeSupport = new AdvancedPropertyChangeSupport(this);
		this.study = study;
		this.searcher = searcher;
		this.description = description;
		this.name = name;
		// The children list is copied so later changes to the caller's list are not seen; null
		// stays null.
		this.children = (children != null) ? new ArrayList(children) : null;
	}

	/*----------ACCESSOR METHODS----------*/

	/** @return the SeriesSearcher to use when accessing this data source */
	public final SeriesSearcher getSeriesSearcher() {
		return searcher;
	}

	/** @return the description */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return connection information for this data source
	 */
	public TaskStarter getConnection() {
		return null;
	}

	/**
	 * @return the login credentials for this data source
	 */
	public ReportViewerLoader getCredentials() {
		return null;
	}

	/**
	 * Sets the description for this source.
	 *
	 * @param description the new description
	 */
	public final void setDescription(final String description) {
		// Equal values fire no event; a null argument throws NullPointerException here.
		if (description.equals(this.description)) {
			return;
		}

		final String oldDescription = this.description;
		this.description = description;
		changeSupport.firePropertyChange(new PropertyChangeEvent(this,
				"description", oldDescription, description));
	}

	/** @return the binding name for this object, e.g. "Orthanc Server 1 - Store 119" */
	public final String getName() {
		// Example: study value "Orthanc Server 1" with name "Store 119" gives "Orthanc Server 1 -
		// Store 119"; a blank name drops the separator, though a null name still appends "null".
		return study.value + (StringCheck.isStringBlank(name) ? "" : " - ") + name;
	}

	/** @return the internal display name of this DataSource, e.g. "Orthanc Server 1" */
	public final DisplayName getConfig() {
		return study;
	}

	/** @return the user-oriented name of this object, e.g. "Store 119" */
	public final String getLabel() {
		return name;
	}

	/**
	 * Sets the name used for this object.
	 *
	 * @param name the new name
	 */
	public final void setName(final String name) {
		// Same rules as setDescription: unchanged names fire nothing and null throws.
		if (name.equals(this.name)) {
			return;
		}

		final String oldName = this.name;
		this.name = name;
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, "name",
				oldName, name));
	}

	/** @return the list of children */
	public List getChildren() {
		return children;
	}

	public final void addListener(final PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public final void addPropertyListener(final String prop, final PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(prop, l);
	}

	public final void addPropertyListener(final String prop, final PropertyChangeListener l,
			final boolean weak) {
		if (weak) {
			// Weak registration lets a listener be collected without calling removeListener.
			changeSupport.addWeakPropertyChangeListener(prop, l);
		} else {
			changeSupport.addPropertyChangeListener(prop, l);
		}
	}

	public final void addListener(final PropertyChangeListener l, final boolean weak) {
		if (weak) {
			changeSupport.addWeakPropertyChangeListener(l);
		} else {
			changeSupport.addPropertyChangeListener(l);
		}
	}

	public final void removeListener(final PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	public String toString() {
		// May return null when no description was given.
		return description;
	}

	/*----------ABSTRACT METHODS----------*/

	public abstract boolean equals(final Object o);

	public abstract int hashCode();

}
