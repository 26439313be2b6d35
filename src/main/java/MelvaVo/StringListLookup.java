/*
 * Looks up a List for the given attribute name.
 */
package MelvaVo;

import java.util.List;

public interface StringListLookup
{
   public List lookupList(String attributeName);
}
