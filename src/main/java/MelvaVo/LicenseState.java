/*
 * A fixed set of seven license states held as shared constants; the private constructor stops
 * other instances from being made, so code compares states with ==, and toString returns the
 * label.
 */
package MelvaVo;

public class LicenseState
{
	public static final LicenseState ACCEPTED = new LicenseState("Accepted");
	public static final LicenseState CORRUPTED = new LicenseState("Corrupted");
	public static final LicenseState EXPIRED = new LicenseState("Expired");
	public static final LicenseState INVALID = new LicenseState("Invalid");
	public static final LicenseState MISSING = new LicenseState("Missing");
	public static final LicenseState GRACE = new LicenseState("Grace");
	public static final LicenseState EVALUATION = new LicenseState("Evaluation");

	private String label;

	private LicenseState(String label)
	{
		this.label = label;
	};

	public String toString()
	{
		return this.label;
	}
}
