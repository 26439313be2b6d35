package MelvaVo;

import GuiUtilities.Table.MasterDetailPanel;

/**
 * Finds the master-detail panel whose selections an action works on, when the action runs.
 */
public interface MasterDetailProvider
{
    /**
     * Asked each time the action runs, so the action works on whichever panel is current at that
     * moment.
     */
    MasterDetailPanel getMasterDetailPanel();
}
