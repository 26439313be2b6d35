/*
 * A session event for one changed series: its identifiers go to SessionEvent and it carries the
 * updated items.
 */
package MelvaVo;

import java.util.Collections;
import java.util.List;

public class SeriesUpdatedEvent extends SessionEvent {
    private final List items;

    public SeriesUpdatedEvent(Object source, String patientId, String accessionNumber, String studyInstanceUID,
                            String seriesInstanceUID, List items) {
        super(source, patientId, accessionNumber, studyInstanceUID, seriesInstanceUID);
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through getItems.
        this.items = Collections.unmodifiableList(items);
    }

    public final List getItems() {
        return items;
    }
}
