/*
 * Launches an external viewer for the current series using the command line stored in an
 * ApplicationPathPreference. buildCommand splits that path and appends arguments that open the
 * study by accession number. After the first launch that exits with 0, onExit registers a JVM
 * shutdown hook that reruns the base command with "--quit". isApplicable requires a valid path, a
 * non-empty series, and a patient id and accession number that are not blank.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import StringUtilities.SplitQuoted;
import StringUtilities.StringCheck;

import com.syrobex.lib.process.CommandLauncher;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public final class VisageLauncher extends AsyncCommandRunner {   
   private final ApplicationPathPreference owner;
   private boolean launched = false;


   public VisageLauncher (final ApplicationPathPreference owner, final ViewerWindow window) {
      super(window);
      this.owner = owner;
   }


   public final ImageIcon getIcon() {
      return IconLoader.loadIcon("null.png");
   }


   public final JMenuItem createMenuItem() {
      // The item is created disabled; this method never enables it.
      final ToolMenuItem item = new ToolMenuItem("LAUNCH-EXTERNAL-VIEWER", new StringBuffer().append("Launch ").append(getLaunchName()).toString(), getIcon(), KeyEvent.VK_UNDEFINED, this);
      item.setEnabled(false);
      return item;
   }


   public final boolean isApplicable(final SeriesView currentView) {
      final DatasetSeries series =currentView.getSeriesData();
      final SeriesHeader header = series.getSeriesHeader();
      // shouldHideButton is true when the stored path is valid, and here it must be true for the
      // action to apply.
      return (shouldHideButton() &&
               !series.isEmpty() &&
               !StringCheck.isStringBlank(header.getPatientId()) &&
               !StringCheck.isStringBlank(header.getStudyAccessionNumber()));
   }


   public final boolean shouldHideButton() {
      return owner.isPathValid();
   }


   public final String getLaunchName() {
      return "Visage CS";
   }


   private List buildArguments() {
      final SplitQuoted parser = new SplitQuoted('"');
      // The stored command is parsed again on each call, and buildCommand appends to the returned
      // list.
      return parser.split(owner.getPath());
   }


   public final String[] buildCommand(final DatasetSeries series) throws IOException {
      final List array = buildArguments();
      final SeriesHeader header = series.getSeriesHeader();
      // If the path splits into [app] and the accession is "A1", the command becomes [app,
      // --loadaccession, A1, --showwindow].
      array.add("--loadaccession");
      array.add(header.getStudyAccessionNumber());
      array.add("--showwindow");
      showStatus(new StringBuffer().append("Launching ").append(getLaunchName()).toString());
      return (String[])array.toArray(new String[array.size()]);
   }


   public final void onExit(final int returnCode) {
      // The hook is registered at most once, and only after a zero return code. A nonzero exit
      // leaves launched false, so a later successful run can still register it.
      if (!launched) {
         if (returnCode == 0) {
            final Thread hook = createShutdownHook();
            Runtime.getRuntime().addShutdownHook(hook);
            launched = true;
         } 
      }
   }


   private Thread createShutdownHook() {
      return new Thread() {
         // Runs while the JVM shuts down and parses the path at that moment, so it uses the
         // preference's current value. An IOException is logged rather than thrown.
         public final void run() {
            final List array = VisageLauncher.argumentsOf(VisageLauncher.this);
            final CommandLauncher launcher = new CommandLauncher(getLaunchName(), (String[])array.toArray(new String[array.size()]));
            launcher.appendParameter("--quit");
            try {
               launcher.launch();
            } catch (IOException ioException) {
               final String message = new StringBuffer().append("Failed to shut down ").append(getLaunchName()).toString();
               DebugManager.getDefault().printException(message, ioException);
            } 
         }
      };
   }


   /**
    * Exposes the private buildArguments; the shutdown hook calls it to get the base command.
    */
   public static List argumentsOf(final VisageLauncher launcher) {
      return launcher.buildArguments();
   }
}
