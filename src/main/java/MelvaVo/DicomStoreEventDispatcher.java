/*
 * Delivers a DicomStoreEvent to each registered DicomScpListener. The listeners are held in a
 * HashSet, so adding one twice has no effect and delivery order is not fixed. Firing works on a
 * snapshot taken under the lock, so listeners may be added or removed during delivery. If one
 * listener throws, the error is logged and the remaining listeners are still called.
 */
package MelvaVo;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DicomStoreEventDispatcher {

    private Set<DicomScpListener> listeners = new HashSet<DicomScpListener>();

    public final synchronized void addListener(DicomScpListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(DicomScpListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<DicomScpListener> copyListeners() {
        // The copy lets fireEvent call listeners without holding this object's lock.
        return new ArrayList<DicomScpListener>(listeners);
    }

    public final void fireEvent(DicomStoreEvent event) {
        for (DicomScpListener listener : copyListeners()) {
            try {
                listener.onEvent(event);
            } catch (Throwable e) {
                DebugManager.getDefault().printException(new StringBuffer().append("Failed to notify listener: ").append(listener).toString(), e);
            }
        }
    }
}
