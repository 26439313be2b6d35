package MelvaVo;

import XmlSchema.MatchExpression.NamedMatch;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The editor of a layout protocol: the study match, the series layout grid, the display of the
 * selected grid cell and the options, each in its own panel. OK saves every panel into the
 * protocol; Cancel leaves it as it was.
 */
public class LayoutProtocolDialog extends JDialog
{
    private final LayoutProtocol protocol;
    private final TitledToolPanel[] panels;
    private final SeriesDisplayPanel displayPanel;

    public LayoutProtocolDialog(Frame owner, LayoutProtocol protocol) throws Exception
    {
        // Modal, so the owner frame takes no input while the protocol is edited.
        super(owner, "Layout Protocol", true);
        this.protocol = protocol;
        // Kept apart from the panel array, which also holds it, so that selecting a grid cell can
        // point it at that cell's display settings.
        this.displayPanel = new SeriesDisplayPanel(this, protocol);
        this.panels = new TitledToolPanel[] {
            new StudyMatchPanel(this, protocol),
            new SeriesLayoutPanel(this, protocol),
            displayPanel,
            new OptionsPanel(this, protocol),
        };
        final JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        // Each panel reads the protocol before it is laid out, so the pack() below sizes the
        // dialog to the filled panels.
        for (int i = 0; i < panels.length; i++) {
            panels[i].refreshContents();
            panels[i].layoutPanel();
            content.add(panels[i]);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(createButtons(), BorderLayout.SOUTH);
        pack();
    }

    private JPanel createButtons()
    {
        final JPanel buttons = new JPanel();
        final JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK runs initComponents on every panel in array order before closing; Cancel only
                // disposes, so nothing is written back.
                for (int i = 0; i < panels.length; i++) {
                    panels[i].initComponents();
                }
                dispose();
            }
        });
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        return buttons;
    }

    /** The series match of a grid cell. */
    public NamedMatch getSeriesMatch(int row, int column)
    {
        return protocol.getGridEntry(row, column).getSeriesMatch();
    }

    /** Whether a grid cell shows a series of another (prior) study. */
    public boolean isPrior(int row, int column)
    {
        return protocol.getGridEntry(row, column).hasStudyIndex();
    }

    /**
     * Selects a grid cell: its display settings are shown for editing.
     */
    public SeriesGridEntry getGridEntry(int row, int column)
    {
        final SeriesGridEntry entry = protocol.getGridEntry(row, column);
        displayPanel.setModel(entry.getSeriesViewDescription());
        return entry;
    }

    /**
     * Gives the protocol a new grid and fits the dialog to it.
     */
    public void setGridLayout(GridLayoutSpec layout)
    {
        protocol.setGridLayout(layout);
        // A grid of another size changes the layout panel's size, so the window is refitted.
        pack();
    }
}
