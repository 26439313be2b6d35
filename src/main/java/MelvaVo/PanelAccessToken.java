package MelvaVo;

/**
 * Marker type for the public LicenseInstructionsPanel constructor.
 */
public final class PanelAccessToken{}
