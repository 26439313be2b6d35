/*
 * Declares a fixed set of tool actions, each built from a key, a label, a tool group and an icon
 * file name. The seven view actions share group1, and the synch toggle is alone in group2. Callers
 * read the group to decide where an action belongs.
 */
package MelvaVo;

public final class PromedicusAction extends ProtocolEntry
{
  public static final PromedicusAction pastReports = new PromedicusAction("promedicus-view-past-reports", "View Past Reports", PromedicusToolGroup.group1, "promed-past-reports.png");

  public static final PromedicusAction report = new PromedicusAction("promedicus-view-report", "View Report", PromedicusToolGroup.group1, "promed-report.png");

  public static final PromedicusAction scannedReferral = new PromedicusAction("promedicus-view-scanned-referral", "View Scanned Referral", PromedicusToolGroup.group1, "promed-referral.png");

  public static final PromedicusAction clinicalDetails = new PromedicusAction("promedicus-view-clinical-details", "View Clinical Details", PromedicusToolGroup.group1, "promed-clin-details.png");

  public static final PromedicusAction invoice = new PromedicusAction("promedicus-view-invoice", "View Invoice", PromedicusToolGroup.group1, "promed-invoice.png");

  public static final PromedicusAction referrer = new PromedicusAction("promedicus-view-referrer", "View Referrer", PromedicusToolGroup.group1, "promed-referrer.png");

  public static final PromedicusAction worksheet = new PromedicusAction("promedicus-view-worksheet", "View Worksheet", PromedicusToolGroup.group1, "promed-worksheet.png");
  public static final PromedicusAction toggleSynch = new PromedicusAction("promedicus-toggle-synch", "Toggle Synch with Pro Medicus", PromedicusToolGroup.group2, "promed-synch.png");
  /**
   * Public and final, so it can be read directly as well as through getToolGroup.
   */
  public final PromedicusToolGroup toolGroup;

  /**
   * Private constructor, so the static constants above are the only instances.
   */
  private PromedicusAction(String key, String description, PromedicusToolGroup toolGroup, String iconname)
  {
    // The key and the description are each passed to two ProtocolEntry parameters, with
    // MenuStrings.EMPTY and 0 filling the rest.
    super(key, key, MenuStrings.EMPTY, description, description, 0, iconname);
    this.toolGroup = toolGroup;
  }

  public final PromedicusToolGroup getToolGroup() {
    return this.toolGroup;
  }
}
