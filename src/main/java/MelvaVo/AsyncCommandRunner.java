/*
 * Launches an external viewer process for a series' dataset and returns at once, while a new
 * background thread waits for the process to end, logs its exit status and passes it to onExit.
 * Subclasses supply the command line through buildCommand and may override onExit for post
 * processing, which then runs on that background thread rather than the caller's.
 */
package MelvaVo;

import LandeNor.DebugManager;

import com.syrobex.lib.process.CommandLauncher;

import java.io.IOException;

public abstract class AsyncCommandRunner extends ExternalViewerLauncher {

   public AsyncCommandRunner(final ViewerWindow context) {
      super(context);
   }

   public abstract String[] buildCommand(final DatasetSeries dataset) throws IOException;

   public final boolean launchViewer(final SeriesView seriesView) throws IOException {
      final DatasetSeries ds = seriesView.getSeriesData();
      final CommandLauncher launcher = new CommandLauncher(this.getLaunchName(), this.buildCommand(ds));
      final Process process = launcher.launch();
      Runnable waitForExit = new Runnable() {
         public void run() {
            try {
               int status = process.waitFor();
               DebugManager.getDefault().printTrace("Exit status of " + AsyncCommandRunner.this.getLaunchName() + " = " + status
                       + (status == 0 ? " (NORMAL)" : ""));
               AsyncCommandRunner.this.onExit(status);
            } catch (final InterruptedException e) {
               DebugManager.getDefault().printException("Wait for " + AsyncCommandRunner.this.getLaunchName()
                       + " was interrupted; no post processing done.", e);
            }

         }
      };
      Thread t = new Thread(waitForExit);
      t.start();
      return true;
   }

   /**
    * Does nothing by default; it is not called at all when the wait is interrupted.
    */
   public void onExit(int status) {
   }
}
