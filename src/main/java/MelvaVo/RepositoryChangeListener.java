package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Saves the DICOM Print repository whenever one of its properties changes. */
final class RepositoryChangeListener implements PropertyChangeListener {
    private final DicomPrintRepositoryStore owner;

    RepositoryChangeListener(DicomPrintRepositoryStore store) {
        this.owner = store;
    }

    /**
     * Each change writes the whole file at once, with no batching.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        DicomPrintRepositoryStore.flushRepository(owner);
    }
}
