package MelvaVo;

/**
 * The stages of a licence check, in the order they are passed: the licence is found, its
 * signature checked, the host verified and the state determined.
 */
public final class LicenseCheckStage
{
    public static final LicenseCheckStage START = new LicenseCheckStage("START");
    public static final LicenseCheckStage CHECKED = new LicenseCheckStage("CHECKED");
    public static final LicenseCheckStage VERIFIED = new LicenseCheckStage("VERIFIED");
    public static final LicenseCheckStage COMPLETE = new LicenseCheckStage("COMPLETE");

    private final String name;

    /**
     * Private, so the four constants are the only instances and stages can be compared with ==.
     */
    private LicenseCheckStage(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
