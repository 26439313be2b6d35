/*
 * Callable that loads presentation-state objects for each series location in turn and returns them
 * all in one list. The volatile cancelled flag is checked before each location. Once the flag is
 * set, the task returns an empty list instead of the partial results.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import com.syrobex.tools.lib.concurrent.Callable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SeriesCollectTask
        implements Callable {

    private final SeriesLoader owner;
    /**
     * The caller's list is kept without copying, so it must not change while call runs.
     */
    private final List locations;
    private volatile boolean cancelled;

    public SeriesCollectTask(SeriesLoader owner, List locations) {
        this.owner = owner;
        cancelled = false;
        this.locations = locations;
    }

    @Override
    public final Object call()
            throws Exception {
        List result = new ArrayList();
        for (Iterator iterator = locations.iterator(); iterator.hasNext(); ) {
            if (cancelled) {
                // Objects already loaded for earlier locations are discarded.
                return Collections.emptyList();
            }
            SeriesLocation location = (SeriesLocation) iterator.next();
            // Each location is loaded with the owner's context and a null third argument.
            result.addAll(PresentationStateLoader.loadObjects(SeriesLoader.getContext(owner), location, null));
        }

        return result;
    }

    private void cancel() {
        cancelled = true;
    }

}
