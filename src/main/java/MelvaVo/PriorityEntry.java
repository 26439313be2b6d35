/*
 * Orders entries by value, with a disabled entry counting as -1. Disabled entries therefore sort
 * below enabled ones above -1, and equal values compare as 0.
 */
package MelvaVo;

public class PriorityEntry
  implements Comparable
{
  public final String name;
  public final double value;
  public final boolean enabled;

  public PriorityEntry(String name, double value, boolean enabled)
  {
    this.name = name;
    this.value = value;
    this.enabled = enabled;
  }

  public int compareTo(Object o)
  {
    PriorityEntry rhs = (PriorityEntry)o;
    double lhs1 = enabled ? value : -1.0D;
    double rhs1 = rhs.enabled ? rhs.value : -1.0D;

    if (lhs1 > rhs1) {
      return 1;
    }
    if (lhs1 < rhs1) {
      return -1;
    }
    return 0;
  }
}
