/*
 * Keeps one shared FrameOfReference per uid string: getInstance, under the map's lock, returns the
 * cached instance or creates and stores a new one, so equal uids always yield the same object, and
 * entries are never removed.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public final class FrameOfReference {

  private static Map instances = new HashMap();
  private String uid;

  private FrameOfReference(String uid) {
    this.uid = uid;
  }

  private String getUid() {
    return uid;
  }

  public static FrameOfReference getInstance(String uid) {
    synchronized (instances) {
      FrameOfReference instance = (FrameOfReference)instances.get(uid);
      if (instance == null) {
        instance = new FrameOfReference(uid);
        instances.put(uid, instance);
      }
      return instance;
    }
  }

  public String toString() {
    return "FrameOfReference[" + uid + "]";
  }
}
