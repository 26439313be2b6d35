package com.syrobex.integration.voxar;

/**
 * The events that Voxar 3D reports back.
 */
public interface VoxarEvents {

    /**
     * @return whether the user chose to go on
     */
    public boolean onWarning(long errorCode, String description);

    /**
     * A file that the user captured in Voxar 3D.
     */
    public void onCapture(byte[] file, boolean isSelectionStateFile);

    public void onExiting(int errorLevel);
}
