/*
 * A non-modal progress window for an export or burn job, showing a banner message, a 0–100
 * progress bar, a status line and a Cancel button. The Cancel button and the window's close box
 * both go through onCancel, which cancels the attached Cancellable. A Cancellable must be
 * attached, through setCancellable or the private controller constructor, before show is called,
 * or show throws. advanceMeter and setStatusText can be called from any thread because they pass
 * their Swing updates to the event thread.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.WorkerController;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class ExportProgressDialog extends JFrame implements ProgressMeter
{
   private JLabel messageLabel;
   private JLabel statusLabel;
   private JProgressBar progressBar;
   private JButton cancelButton;
   private ImageIcon frameIcon;
   private ImageIcon bannerIcon;
   public Cancellable cancellable;

   /**
    * Attaches the worker controller as the task to cancel and then shows the window at once, so
    * the check in show passes.
    */
   private ExportProgressDialog(Frame frame, String title, ImageIcon icon, ImageIcon frameIcon,
         WorkerController controller)
   {
      this(frame, title, icon, frameIcon);
      cancellable = controller;
      show();
   }
   
   public ExportProgressDialog(Frame frame, String title, ImageIcon frameIcon, ImageIcon bannerIcon)
   {
      super(title);
      this.frameIcon = frameIcon;
      this.bannerIcon = bannerIcon;
      initLayout();
      // Centering runs after initLayout, because pack there fixes the window size that centering
      // works from.
      GuiUtilities.centerWindowOnParent(frame, this);
   }

   /**
    * Refuses to display while no task is attached, so Cancel has a target when the window first
    * appears.
    */
   public final void show()
   {
      if(cancellable == null)
         throw new IllegalStateException("Attempt show a DicomDirExportDialog without initializing the task to cancel.");
      super.show();
   }
   
   public final void setCancellable(Cancellable cancellable)
   {
      this.cancellable = cancellable;
   }

   private void initLayout()
   {
      // frameIcon must be non-null here, because a null icon fails at getImage.
      setIconImage(frameIcon.getImage());
      setResizable(false);
      JPanel panel = new JPanel(new BorderLayout());
      buildBody(panel);
      buildButtonBar(panel);
      getRootPane().setContentPane(panel);
      // Closing the window cancels the task instead of just dismissing it. With JFrame's default
      // close operation, the window is also hidden.
      addWindowListener(new WindowAdapter() {
         public final void windowClosing(WindowEvent windowevent)
         {
            onCancel();
         }
      });
      pack();
   }

   private void buildBody(JPanel panel)
   {
      JPanel bodyPanel = new JPanel(new BorderLayout());
      bodyPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
      
      buildMessageArea(bodyPanel);
      buildProgressArea(bodyPanel);
      
      panel.add("Center", bodyPanel);
   }

   private void buildMessageArea(JPanel bodyPanel)
   {
      Box messageArea = Box.createVerticalBox();
      messageArea.setBorder(new EmptyBorder(8, 8, 8, 8));
      messageLabel = new JLabel("Please wait while images are loaded and written to disk", bannerIcon,
                                SwingConstants.CENTER);
      messageArea.add(messageLabel);
      
      bodyPanel.add("North", messageArea);
   }

   private void buildProgressArea(JPanel bodyPanel)
   {
      Box progressArea = Box.createVerticalBox();
      progressArea.setBorder(new EmptyBorder(12, 12, 12, 12));
      // The 0 to 100 range matches the percentage computed in advanceMeter. The height is then
      // fixed at 20 pixels while the natural width is kept.
      progressBar = new JProgressBar(0, 100);
      Dimension prefSize = progressBar.getPreferredSize();
      progressBar.setPreferredSize(new Dimension((int) prefSize.getWidth(), 20));
      progressBar.setBorder(new CompoundBorder(new EmptyBorder(0, 12, 0, 12), progressBar.getBorder()));
      statusLabel = new JLabel("Current task status");
      progressArea.add(progressBar);
      progressArea.add(Box.createVerticalStrut(6));
      progressArea.add(statusLabel);
      progressArea.add(Box.createGlue());
      
      bodyPanel.add("Center", progressArea);
   }

   private void buildButtonBar(JPanel bodyPanel)
   {
      Box buttonBar = Box.createHorizontalBox();
      buttonBar.setBorder(new EmptyBorder(0, 8, 12, 8));
      buttonBar.add(Box.createGlue());
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent actionevent)
         {
            onCancel();
         }
      });
      buttonBar.add(cancelButton);
      buttonBar.add(Box.createGlue());
      
      bodyPanel.add("South", buttonBar);
   }

   /**
    * This only asks the task to cancel. The window itself is neither hidden nor disposed here.
    */
   public final void onCancel()
   {
      DebugLog.trace("User cancelling export/burn action...");
      cancellable.cancel();
   }

   /* (non-Javadoc)
    * @see GuiUtilities.Dialog.ProgressMeter#advanceMeter(double)
    */
   public final void advanceMeter(final double fraction)
   {
      Runnable doRun = new Runnable()
      {
         public final void run()
         {
            // Example: a fraction of 0.456 becomes 45.6, which rounds to 46 and is shown as "46%".
            int progressPctg = (int) Math.round(fraction * 100D);
            progressBar.setValue(progressPctg);
            progressBar.setString((new StringBuffer()).append(progressPctg).append("%").toString());
         }
      };
      // Always queued, even when called on the event thread, so successive updates are applied in
      // call order.
      EventQueue.invokeLater(doRun);
   }

   public final void setStatusText(final String text)
   {
      Runnable doRun = new Runnable()
      {
         public final void run()
         {
            statusLabel.setText(text);
         }
      };
      // Runs at once on the event thread and is queued otherwise, so the label is only ever
      // changed on the event thread.
      if(SwingUtilities.isEventDispatchThread())
         doRun.run();
      else
         SwingUtilities.invokeLater(doRun);
   }
}
