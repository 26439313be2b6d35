/*
 * Holds four independent boolean flags keyed by ImageFlag, all false at the start. setFlag and
 * getFlag map each known flag onto its own field. setFlag accepts IGNORED and does not store it,
 * and it reports any other value through DebugManager.
 */
package MelvaVo;

import LandeNor.DebugManager;

/**
 * Holds the on/off state of image flags.
 */

public final class FlagSet {

    private boolean primaryFlag = false;

    private boolean secondaryFlag = false;

    private boolean tertiaryFlag = false;

    private boolean displayedFlag = false;

    //--- sets the state of one flag
    public final void setFlag (ImageFlag inFlagName, boolean inValue) {
        if (inFlagName == ImageFlag.PRIMARY) {
            primaryFlag = inValue;
        } else if (inFlagName == ImageFlag.SECONDARY) {
            secondaryFlag = inValue;
        } else if (inFlagName == ImageFlag.TERTIARY) {
            tertiaryFlag = inValue;
        } else if (inFlagName == ImageFlag.DISPLAYED) {
            displayedFlag = inValue;
        } else if (inFlagName == ImageFlag.IGNORED) {
            // Accepted but not stored.
        } else {
            DebugManager.getDefault ().printError ("Unknown flag type: " + inFlagName);
        }
    }

    /**
     * There is no IGNORED branch here, so reading IGNORED, null or any unknown flag logs an error
     * and returns false.
     */
    public final boolean getFlag (ImageFlag inFlagName) {
        boolean state;

        if (inFlagName == ImageFlag.PRIMARY) {
            state = primaryFlag;
        } else if (inFlagName == ImageFlag.SECONDARY) {
            state = secondaryFlag;
        } else if (inFlagName == ImageFlag.TERTIARY) {
            state = tertiaryFlag;
        } else if (inFlagName == ImageFlag.DISPLAYED) {
            state = displayedFlag;
        } else {
            DebugManager.getDefault ().printError ("Unknown flag type: " + inFlagName);
            state = false;
        }

        return state;
    }
}
