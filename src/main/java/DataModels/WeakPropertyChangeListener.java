/*
 * Forwarding listener that holds its real listener only through a WeakReference, so registering it
 * does not stop that listener from being garbage collected. On each event it passes the event on
 * while the listener is alive. Once the listener is collected, it removes itself from the
 * PropertyChangeSupport it was given: as a general listener, and also as a named one when a
 * property name was set.
 */
package DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;

public class WeakPropertyChangeListener implements PropertyChangeListener {

	private final PropertyChangeSupport mPropertySupport;
	private final String mPropertyName;
	private final WeakReference mListenerReference;


	public WeakPropertyChangeListener (PropertyChangeListener listener,
	                                   PropertyChangeSupport support) {

		// A null name means a listener for all properties.
		this (null, listener, support);
	}


	public WeakPropertyChangeListener (String propertyName,
	                                   PropertyChangeListener listener,
	                                   PropertyChangeSupport support) {

		mPropertySupport = support;
		mPropertyName = propertyName;
		mListenerReference = new WeakReference (listener);
	}


	public void propertyChange (PropertyChangeEvent event) {

		PropertyChangeListener listener = (PropertyChangeListener) mListenerReference.get();

		if (listener != null) {

			listener.propertyChange (event);
		}
		else {

			// Removal happens only on the next event after collection, so a dead wrapper stays
			// registered until its support fires again. Both removals run because the wrapper may
			// have been registered either way, and PropertyChangeSupport ignores removal of a
			// listener it does not hold.
			mPropertySupport.removePropertyChangeListener (this);

			if (mPropertyName != null) {

				mPropertySupport.removePropertyChangeListener (mPropertyName, this);
			}
		}
	}


	public WeakReference getListenerReference() {

		return mListenerReference;
	}


	public String getPropertyName() {

		return mPropertyName;
	}


} // end class WeakPropertyChangeListener
