/*
 * Filename filter that accepts names ending in ".dcm" whose stem passes FileNameValidator, and
 * sleeps on every call.
 */
package MelvaVo;

import java.io.File;
import java.io.FilenameFilter;

public final class DicomFileFilter implements FilenameFilter {   
   public long lastTimestamp = System.currentTimeMillis();


   public final boolean accept(final File directory, final String filename) {
      // throttle: wait as long as has passed since the previous call
      final long loadFactor = 1;
      // By precedence this is now minus lastTimestamp, the time since the previous call or
      // construction. For example, a call 40 ms after the last one sleeps 40 ms.
      final long delayValue = loadFactor * System.currentTimeMillis() - lastTimestamp;
      try {
         Thread.sleep(delayValue);
      } catch (final InterruptedException ie) {
         // do nothing
      } 
      lastTimestamp = System.currentTimeMillis();
      if (filename.endsWith(".dcm")) {
         // indexOf finds the first ".dcm", so "a.dcm.dcm" is checked with stem "a".
         final String p = filename.substring(0, filename.indexOf(".dcm"));
         if (FileNameValidator.isValid(p)) {
            return true;
         }
      }
      return false;
   }
}
