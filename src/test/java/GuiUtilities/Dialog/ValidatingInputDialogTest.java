/*
 * Checks that askValue on a non-modal dialog blocks until ok() is called, then returns the initial
 * text; a helper thread waits for the dialog to show and calls ok() on the Swing event thread.
 */
package GuiUtilities.Dialog;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ValidatingInputDialogTest
{
  /**
   * The timeout makes the test fail, not hang, if askValue never returns.
   */
  @Test(timeout = 20000)
  public void askValueOfANonModalDialogWaitsForOk() throws Exception
  {
    // Showing the dialog needs a display, so the test is skipped when headless.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    final ValidatingInputDialog dialog = new ValidatingInputDialog(new JDialog(), false, "Name", "Name:", "OK", "abc", null,
      new ValueValidator()
      {
        public String validateValue(String value)
        {
          return null;
        }
      });
    new Thread()
    {
      public void run()
      {
        try
        {
          while (!dialog.isShowing())
            Thread.sleep(50);
          Thread.sleep(200);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              dialog.ok();
            }
          });
        }
        catch (InterruptedException e)
        {
        }
      }
    }.start();
    assertEquals("abc", dialog.askValue());
  }
}
