/*
 * Keeps one modality's ordered list of layout protocols in a preferences node. The order is stored
 * as a "|"-joined list of names under the key "Layout Protocol Order". The list is loaded at
 * construction and reloaded lazily: any preference change on the node sets a dirty flag, and
 * getProtocols, addProtocol and removeProtocol reload first if it is set. Each edit saves
 * protocols through LayoutProtocols and then writes the order string with putStringIfChanged. When
 * the node is a SyncedPreferences, its remote values shape both the order that is read and how
 * keys are deleted.
 */
package MelvaVo;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public final class LayoutProtocolList extends PreferenceNode2 {
   /**
    * Written by the preference listener, which java.util.prefs calls from its own event thread.
    * The volatile keyword makes that write visible to the thread that reads the list.
    */
   private volatile boolean dirty = false;
   private List protocols;

   public LayoutProtocolList(Preferences parent, String modality) {
      super(parent, buildPath("Modality", modality, "Layout Protocols", null));
      PreferenceChangeListener listener = new PreferenceChangeListener() {
         public final void preferenceChange(PreferenceChangeEvent event) {
            LayoutProtocolList.setDirty(LayoutProtocolList.this, true);
         }
      };
      this.preferences.addPreferenceChangeListener(listener);
      // The listener is registered before the first load, so a change made during loading still
      // marks the list dirty.
      this.protocols = this.loadProtocols();
   }

   // Only SyncedPreferences exposes remote values; any other node reports none.
   private String getRemoteValue(String key) {
      return this.preferences instanceof SyncedPreferences ? ((SyncedPreferences)this.preferences).getRemoteValue(key) : null;
   }

   private List loadProtocols() {
      List loaded = new ArrayList();
      List names = this.readProtocolOrder();
      Iterator iterator = names.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         LayoutProtocol protocol = LayoutProtocols.loadProtocol(this, name);
         // A name that LayoutProtocols cannot load is skipped, so the list can hold fewer
         // protocols than the stored order names.
         if (protocol != null) {
            loaded.add(protocol);
         }
      }

      return loaded;
   }

   // The parent node's order takes precedence; names only known locally are merged into it.
   private List readProtocolOrder() {
      String parentOrder = this.getRemoteValue("Layout Protocol Order");
      List parentNames = splitOrder(parentOrder);
      String ownOrder = this.getString("Layout Protocol Order", (String)null);
      List ownNames = splitOrder(ownOrder);
      // With no remote order, the local order is used as stored. Otherwise both lists are cut down
      // to names that are keys of this node, not counting the order key itself, and then merged.
      return parentNames.isEmpty() ? ownNames : mergeOrder(ownNames, parentNames, keysExcludingOrder(this.preferences));
   }

   private void refreshIfDirty() {
      if (this.dirty) {
         // The flag is cleared before reloading, so a change that arrives during the reload sets
         // it again and causes another reload on the next access.
         this.dirty = false;
         this.protocols = this.loadProtocols();
      }

   }

   public final void markDirty() {
      this.dirty = true;
   }

   public final List getProtocols() {
      this.refreshIfDirty();
      // Returns a copy, so callers can change it without changing the held list.
      return new ArrayList(this.protocols);
   }

   private String buildOrderString() {
      if (this.protocols.isEmpty()) {
         // No protocols gives an empty order string.
         return "";
      } else {
         List names = new ArrayList(this.protocols.size());
         Iterator iterator = this.protocols.iterator();

         while(iterator.hasNext()) {
            LayoutProtocol protocol = (LayoutProtocol)iterator.next();
            names.add(protocol.getName());
         }

         return joinOrder(names);
      }
   }

   public final void removeProtocol(String name) {
      this.refreshIfDirty();
      Iterator iterator = this.protocols.iterator();

      while(iterator.hasNext()) {
         LayoutProtocol protocol = (LayoutProtocol)iterator.next();
         // Every protocol with this name is removed, and the order is saved whether or not any
         // matched.
         if (protocol.getName().equals(name)) {
            iterator.remove();
            this.removeOrBlankKey(name);
         }
      }

      this.saveOrder();
   }

   public final void addProtocol(LayoutProtocol protocol) {
      this.refreshIfDirty();
      // Any protocol with the same name is dropped first, so the new one goes to the end of the
      // order.
      this.removeProtocol(protocol.getName());
      this.protocols.add(protocol);
      LayoutProtocols.saveProtocol(this, protocol);
      this.saveOrder();
   }

   public final void setProtocols(List newProtocols) {
      // The order key matches no protocol name, so it is removed or blanked here and written again
      // by saveOrder at the end.
      this.removeStaleKeys(newProtocols);
      this.protocols.clear();
      Iterator iterator = newProtocols.iterator();

      while(iterator.hasNext()) {
         LayoutProtocol protocol = (LayoutProtocol)iterator.next();
         this.protocols.add(protocol);
         LayoutProtocols.saveProtocol(this, protocol);
      }

      this.saveOrder();
   }

   private void saveOrder() {
      String order = this.buildOrderString();
      this.putStringIfChanged("Layout Protocol Order", order, (String)null);
   }

   private void removeStaleKeys(List keptProtocols) {
      HashSet keptNames = new HashSet(keptProtocols.size());
      Iterator iterator = keptProtocols.iterator();

      while(iterator.hasNext()) {
         LayoutProtocol protocol = (LayoutProtocol)iterator.next();
         keptNames.add(protocol.getName());
      }

      iterator = this.storedKeys().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         // A key is kept only if, after any schema-version suffix is dropped, it names a kept
         // protocol.
         if (!matchesProtocol(keptNames, key)) {
            this.removeOrBlankKey(key);
         }
      }

   }

   // A key that the parent node still defines is blanked instead of removed, so it stays overridden.
   private void removeOrBlankKey(String key) {
      String parentValue = this.getRemoteValue(key);
      // When StringCheck finds the remote value empty, the key is deleted outright instead.
      if (!StringCheck.isStringEmpty(parentValue)) {
         this.putStringIfChanged(key, "", (String)null);
      } else {
         this.removeKey(key);
      }

   }

   private static boolean matchesProtocol(Set names, String key) {
      String name = key;
      // For example, "Grid:SchemaVersionMajor" maps to "Grid". Keys without either suffix are
      // matched as they are.
      if (key.endsWith(":SchemaVersionMajor")) {
         name = key.substring(0, key.length() - ":SchemaVersionMajor".length());
      }

      if (key.endsWith(":SchemaVersionMinor")) {
         name = key.substring(0, key.length() - ":SchemaVersionMinor".length());
      }

      return names.contains(name);
   }

   private List storedKeys() {
      try {
         String[] keys = this.preferences.keys();
         return Arrays.asList(keys);
      } catch (BackingStoreException e) {
         DebugLog.exception("Failed to get list of layout protocol keys to remove", e);
         // A failed key read is logged and treated as no keys, so nothing is removed.
         return Collections.EMPTY_LIST;
      }
   }

   public final void clearProtocols() {
      this.protocols.clear();
      // With no names kept, every stored key is removed or blanked, including the order key. No
      // new order is written.
      this.removeStaleKeys(Collections.EMPTY_LIST);
   }

   // No stored order gives no names.
   public static List splitOrder(String order) {
      return order == null ? new ArrayList() : StringSplit.split(order, "|");
   }

   public static String joinOrder(List names) {
      return StringJoin.listJoin(names, "|");
   }

   public static Set keysExcludingOrder(Preferences preferences) {
      String[] keys = null;

      try {
         keys = preferences.keys();
      } catch (BackingStoreException e) {
         // A failed read gives an empty key set, and mergeOrder then drops every name.
         keys = new String[0];
      }

      HashSet result = new HashSet(keys.length);

      for(int i = 0; i < keys.length; ++i) {
         // The order key is left out so it is never taken for a protocol name.
         if (!"Layout Protocol Order".equals(keys[i])) {
            result.add(keys[i]);
         }
      }

      return result;
   }

   // Inserts names from the preferred order that are missing in the base order before their known successor.
   public static List mergeOrder(List baseOrder, List preferredOrder, Set knownKeys) {
      List merged = filterByKeys(baseOrder, knownKeys);
      List preferred = filterByKeys(preferredOrder, knownKeys);
      // The preferred list is walked backwards so each missing name lands just before the nearest
      // later name. For example, base A|C and preferred A|B|C: C is found at index 1, so B goes in
      // at 1, giving A,B,C. Names with no later match go to the end: base C and preferred A|B give
      // C,A,B.
      Collections.reverse(preferred);
      int insertAt = merged.size();
      Iterator iterator = preferred.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         int index = merged.indexOf(name);
         if (index >= 0) {
            insertAt = index;
         } else {
            merged.add(insertAt, name);
         }
      }

      return merged;
   }

   private static List filterByKeys(List names, Set keys) {
      ArrayList result = new ArrayList(names.size());
      Iterator iterator = names.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         if (keys.contains(name)) {
            result.add(name);
         }
      }

      return result;
   }

   public static boolean setDirty(LayoutProtocolList list, boolean dirty) {
      return list.dirty = dirty;
   }
}
