/*
 * Named enumeration, built on commons-lang Enum, of the two tool groups that PromedicusAction
 * constants fall into.
 */
package MelvaVo;

public final class PromedicusToolGroup extends org.apache.commons.lang.enums.Enum
{
  public static final PromedicusToolGroup group1 = new PromedicusToolGroup("PromedicusToolGroup1");

  public static final PromedicusToolGroup group2 = new PromedicusToolGroup("PromedicusToolGroup2");

  private PromedicusToolGroup(String name) {
    super(name);
  }
}
