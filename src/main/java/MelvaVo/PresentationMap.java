/*
 * Indexes presentation descriptions by series uid and then by image uid. add files a description
 * under every image uid it lists, so a later description for the same image replaces the earlier
 * one. get returns null when either uid is unknown.
 */
package MelvaVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PresentationMap {
	
  private final Map descriptionsByKey = new HashMap();
  
  public void add(PresentationDescription description) {
    String key = description.getSeriesUid();
    Map descriptionsByKeyValue = (Map)descriptionsByKey.get(key); 
    if (descriptionsByKeyValue == null) {
      descriptionsByKeyValue = new HashMap();
      descriptionsByKey.put(key, descriptionsByKeyValue);
    }
    putForKeys(descriptionsByKeyValue, description);
  }

  private static void putForKeys(Map descriptionsByKeyValue, PresentationDescription description) {
    for (Iterator keyIter = description.getImageUids().iterator(); keyIter.hasNext();) {
      String keyValue = (String)keyIter.next();
      descriptionsByKeyValue.put(keyValue, description);
    }
  }
  
  public PresentationDescription get(String key, String value) {
    Map descriptionsByKeyValue = (Map)descriptionsByKey.get(key);
    if (descriptionsByKeyValue == null)
      return null;
    return (PresentationDescription)descriptionsByKeyValue.get(value);
  }
  
  public boolean hasKey(String key) {
    return descriptionsByKey.containsKey(key);
  }
  
  public void clear() {
    descriptionsByKey.clear();
  }
  
  /**
   * A no-op description with an empty image list; adding it creates an empty entry for its series
   * key, so hasKey becomes true while get still returns null.
   */
  public static final PresentationDescription 
  NULL_DESCRIPTION = new PresentationDescription() {
	public void apply(SeriesViewState state) {
      // do nothing
    }
	public String getSeriesUid() {
      return "NULL_PRESENTATION_DESCRIPTION";
    }
	public List getImageUids() { 
      return Collections.EMPTY_LIST;
    }
  };
}
