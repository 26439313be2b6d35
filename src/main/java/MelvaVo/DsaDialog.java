/*
 * Non-modal dialog whose two sliders tune a DSA dataset: the landscape slider sets the mask scale
 * and the mask slider sets the mask shift. The constructor takes a view reference on the dataset's
 * series, and finish releases it and notifies the callback. finish is reached from either the
 * Close button or the window-close listener, while the constructor's finally block releases the
 * reference itself if setup throws before the dialog is shown. The static accessors give the
 * anonymous listeners access to the dialog's fields.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DsaDialog extends JDialog
{
  private static final int LABEL_WIDTH = 75;
  private final DsaDataset controller;
  private final DsaAction callback;
  private JSlider landscapeSlider;
  private JLabel landscapeLabel;
  private JSlider maskSlider;
  private JLabel maskLabel;

  /**
   * Constructs a new non-modal dialog.
   * The dataset's session is begun here and ended when the dialog closes,
   * or right away if construction fails.
   * @param parent The parent window for this dialog.
   * @param controller The DSA dataset being adjusted.
   * @param callback The callback reference for the DSA session.
   */
  public DsaDialog(ViewerWindow parent, DsaDataset controller, DsaAction callback)
  {
    super(parent, "Digital Subtraction Angiography");

    this.controller = controller;
    // Held until the dialog is closed
    this.controller.datasetSeries.addViewReference();
    // shown turns true only after setVisible returns, so any exception from layout, packing or
    // centering leaves it false and the finally block balances the reference taken just above.
    boolean shown = false;
    try
    {
      this.callback = callback;
      setResizable(false);

      layoutComponents();
      pack();
      // Centering runs after pack so it uses the packed size.
      GuiUtilities.centerWindowOnParent(parent, this);
      setVisible(true);
      shown = true;
    }
    finally
    {
      if (!shown)
      {
        this.controller.datasetSeries.releaseViewReference();
      }
    }
  }

  private void layoutComponents()
  {
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout(5, 5));

    createLandscapePanel();
    createMaskPanel();
    createButtons();

    addCloseListener();
    // DISPOSE_ON_CLOSE only disposes the window; the listener registered just before is what runs
    // finish on a title-bar close.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  /** Finish the session on a window-close event. */
  private void addCloseListener()
  {
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        super.windowClosing(e);
        // A title-bar close reaches finish through here; the Close button does not fire
        // windowClosing, so it calls requestClose itself.
        requestClose(DsaDialog.this);
      }
    });
  }

  /** Provide a close-dialog option. */
  private void createButtons()
  {
    JButton clear = new JButton("Close");
    clear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
        // Disposing first hides the dialog before the session ends; the explicit call is needed
        // because dispose alone never reaches finish.
        DsaDialog.this.requestClose(DsaDialog.this);
      }
    });
    JPanel panel = new JPanel();
        panel.add(clear, BorderLayout.SOUTH);
    getContentPane().add(panel, BorderLayout.SOUTH);
  }
  /** End the session and notify the callback. */
  private void finish()
  {
    controller.datasetSeries.releaseViewReference();
    // The reference is released before the callback runs, so the callback sees the series without
    // this dialog's hold.
    callback.onDsaClosed(controller);
  }
  private void createMaskPanel()
  {
    // Create maskShift components
    maskLabel = new JLabel("1");
    maskLabel.setAlignmentY(0);
        maskLabel.setPreferredSize(new Dimension(45, 25));
    maskLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    // The range runs from 1 to the dataset's image total; if that total is below 1 the JSlider
    // constructor throws and the constructor's finally block releases the view reference.
    maskSlider = new JSlider(JSlider.HORIZONTAL, 1, controller.getImageTotal(), 1);
    maskSlider.setMinimumSize(new Dimension(200, 200));
    maskSlider.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        int value = DsaDialog.this.maskSlider.getValue();
        // The shift is zero-based: slider 1 gives shift 0 and slider 5 gives shift 4, while the
        // label keeps the one-based value.
        DsaDialog.this.controller.setMaskShift(value - 1);
        getMaskLabel(DsaDialog.this).setText(String.valueOf(value));
      }
    });
    // Build up labeled panel
    JPanel mask = new JPanel(new BorderLayout(15, 5));
    mask.setBorder(new EmptyBorder(25, 15, 5, 15));
    JLabel textLabel = new JLabel("Mask");
    textLabel.setPreferredSize(new Dimension(LABEL_WIDTH, 25));
    mask.add(textLabel, BorderLayout.WEST);
    mask.add(maskSlider, BorderLayout.CENTER);
    mask.add(maskLabel, BorderLayout.EAST);
    getContentPane().add(mask, BorderLayout.NORTH);
  }

  private void createLandscapePanel()
  {
    // Create landscape component
    landscapeLabel = new JLabel("0 %");
    landscapeLabel.setPreferredSize(new Dimension(45, 25));
    landscapeLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    landscapeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
    landscapeSlider.setMinimumSize(new Dimension(200, 100));
    landscapeSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
    landscapeSlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        int value = DsaDialog.this.landscapeSlider.getValue();
        getLandscapeLabel(DsaDialog.this).setText(value + " %");
        // The percentage is inverted into a scale: 0 % gives 1.0, 30 % gives 0.7 and 100 % gives
        // 0.0.
        double scale = 1.0 - (value / 100.0);
        DsaDialog.this.controller.setMaskScale(scale);
      }
    });
    // Build up labeled panel
    JPanel landscape = new JPanel(new BorderLayout(15, 5));
    landscape.setBorder(new EmptyBorder(25, 15, 5, 15));
    JLabel label = new JLabel("Landscape");
    label.setPreferredSize(new Dimension(LABEL_WIDTH, 25));
    landscape.add(label, BorderLayout.WEST);
    landscape.add(this.landscapeSlider, BorderLayout.CENTER);
    landscape.add(this.landscapeLabel, BorderLayout.EAST);

    // Position comes from the BorderLayout constraints, not creation order: landscape sits in
    // CENTER, mask in NORTH and the buttons in SOUTH.
    getContentPane().add(landscape, BorderLayout.CENTER);
  }

  /**
   * Both close paths go through here to reach the private finish.
   */
  public static void requestClose(DsaDialog dsaDialog)
  {
    dsaDialog.finish();
  }

  public static JSlider getMaskSlider(DsaDialog dsaDialog)
  {
    return dsaDialog.maskSlider;
  }

  public static DsaDataset getController(DsaDialog dsaDialog)
  {
    return dsaDialog.controller;
  }

  public static JLabel getMaskLabel(DsaDialog dsaDialog)
  {
    return dsaDialog.maskLabel;
  }

  public static JSlider getLandscapeSlider(DsaDialog dsaDialog)
  {
    return dsaDialog.landscapeSlider;
  }

  public static JLabel getLandscapeLabel(DsaDialog dsaDialog)
  {
    return dsaDialog.landscapeLabel;
  }
}
