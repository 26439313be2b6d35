package MelvaVo;

import java.util.List;
import java.util.Set;

/**
 * A pane whose selected rows other panes act on.
 */
public interface ViewerListener
{
    /** The levels (patient, study, series) that the selected rows belong to. */
    Set getAffectedLevels();

    List getSelectedRowObjects();

    boolean hasSelection();
}
