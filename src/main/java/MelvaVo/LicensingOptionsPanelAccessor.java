package MelvaVo;

/**
 * Empty marker type that selects the public constructor of {@link LicensingOptionsPanel}.
 */
public final class LicensingOptionsPanelAccessor
{

}
