/*
 * Previews the multi-view screen as a Swing panel with four parts: a toolbar image, a grid of
 * toggle buttons with one per cell of the current layout, a status-bar image and a Change Layout
 * button. Each button is labelled from the series match that the LayoutProtocol holds for its row
 * and column. All buttons join one button group, and clicking one asks the protocol for that
 * cell's grid entry. A new grid size arrives through swapMapping, which stores it on the viewer
 * context and the protocol and then rebuilds the buttons.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedButtonGroup;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;
import StringUtilities.StringSplit;

import XmlSchema.MatchExpression.NamedMatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Displays the layout and controls for the multi view.
 */
public final class SeriesLayoutPanel
    extends TitledToolPanel
    implements ActionListener, IndexMapping
{

    /**
     * Only the layout is set here. The button group, grid panel and buttons are created in
     * refreshContents, which has to run before the grid methods below.
     */
    public SeriesLayoutPanel( LayoutProtocolDialog parent, LayoutProtocol toolContext)
    {
        super( "Series Layout", parent, toolContext);
        layout = new GridLayoutSpec( ScreenLayoutCalculator.toGridDimensions( this.viewerContext.getGridSize()));
    }

    /**
     * Creates a new button group and grid panel on each call, then stacks four children in one
     * GridBag column. Row 0 holds the toolbar, row 1 the grid (the only row with vertical weight,
     * so it takes extra height), row 2 the status bar and row 3 the button.
     */
    public final void refreshContents()
    {

        buttonGroup = new EnhancedButtonGroup();
        gridPanel = new JPanel();
        gridPanel.setBackground(Color.BLACK);
        rebuildGrid();

        changeLayoutButton = new JButton( "Change Layout...");
        changeLayoutButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        changeLayoutButton.addActionListener(this);

        JLabel toolbar = new JLabel( IconLoader.loadIcon( "mini-toolbar.jpg" ));
        toolbar.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        JLabel statusbar = new JLabel( IconLoader.loadIcon( "mini-statusbar.jpg" ));
        statusbar.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        // The grid's minimum and preferred size use the toolbar image's width, with 0.6 of it as
        // the height; a 200-pixel-wide toolbar gives a 200 by 120 grid.
        double boxWidth = toolbar.getPreferredSize().getWidth();
        double boxDepth = boxWidth * ASPECT_RATIO;
        gridPanel.setMinimumSize( new Dimension((int)boxWidth, (int)boxDepth));
        gridPanel.setPreferredSize( new Dimension((int)boxWidth, (int)boxDepth));

         GridBagLayout gbcLayout = new GridBagLayout();
         GridBagConstraints gbc = new GridBagConstraints();
         setLayout(gbcLayout);

         // One GridBagConstraints object is reused, so fill carries over to all four children.
         // setConstraints stores a copy, so later changes don't reach children already placed.
         gbc.fill = GridBagConstraints.VERTICAL;
         gbc.gridheight = 1;
         gbc.gridwidth = 1;
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.weightx = 1.0;
         gbc.weighty = 0.0;
         add(toolbar);
         gbcLayout.setConstraints(toolbar, gbc);

         gbc.gridheight = 1;
         gbc.gridwidth = 1;
         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.weightx = 1.0;
         gbc.weighty = 1.0;
         add(gridPanel);
         gbcLayout.setConstraints(gridPanel, gbc);

         gbc.gridheight = 1;
         gbc.gridwidth = 1;
         gbc.gridx = 0;
         gbc.gridy = 2;
         gbc.weightx = 1.0;
         gbc.weighty = 0.0;
         add(statusbar);
         gbcLayout.setConstraints(statusbar, gbc);

         gbc.gridheight = 1;
         gbc.gridwidth = 1;
         gbc.gridx = 0;
         gbc.gridy = 3;
         gbc.weightx = 1.0;
         gbc.weighty = 0.0;
         // Only the button row gets 5-pixel top and bottom insets.
         gbc.insets = new Insets(5, 0, 5, 0);
         add(changeLayoutButton);
         gbcLayout.setConstraints(changeLayoutButton, gbc);

    }

    /** Display the match name, plus "prior" if the series is for a prior study. */
    private String getLabelText( int row, int col )
    {

        NamedMatch match;
        // Assumes the protocol has a match for every cell; a null match would throw on getName.
        match = toolContext.getSeriesMatch( row, col );
        return buildLabel( match.getName(), toolContext.isPrior( row, col ));

    }

    /**
     * Builds an HTML label so the text is centred. The name is escaped, so markup characters in a
     * match name display as text. When prior is set, a red, centred "prior" paragraph follows the
     * name.
     */
    private static String buildLabel( String name, boolean prior)
    {

        String text = "<html><center>" + StringEscape.escapeHtml( name) + "</center>";
        if ( prior)
        {
            text += "<p><center><font color=red>prior</font></center>";
        }
        text += "</html>";
        return text;

    }

    /**
     * Replaces the whole grid. It sets a gapless rows-by-columns GridLayout with a 5-pixel border,
     * empties the group and panel, and adds one button per cell in row-major order, so button i,j
     * lands at row i, column j.
     */
    private void rebuildGrid()
    {

        final int rows = this.layout.getRowCount();
        final int cols = this.layout.getColumnCount();

        final GridLayout gridLayout = new GridLayout( rows, cols);
        gridLayout.setHgap(0);
        gridLayout.setVgap(0);
        gridPanel.setLayout(gridLayout);
        gridPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        buttonGroup.removeAll();
        gridPanel.removeAll();
        toggleButtons = new JToggleButton[rows][cols];

        for ( int i = 0; i < rows; i++)
        {
            for ( int j = 0; j < cols; j++)
            {
                toggleButtons[i][j] = new JToggleButton();

                JToggleButton button = toggleButtons[i][j];
                buttonGroup.add( button);
                button.setBackground(Color.BLACK);
                button.setForeground(Color.ORANGE);
                button.setMargin(new Insets(15,15,15,15));
                button.setText( getLabelText( i, j));
                // actionPerformed parses this "row,col" command back into the cell.
                button.setActionCommand( i + "," + j);
                button.addActionListener( this);
                gridPanel.add( button);
            }
        }
        // The top-left button starts selected, which needs at least one row and one column; a 0 by
        // N layout throws ArrayIndexOutOfBoundsException.
        toggleButtons[0][0].setSelected( true );
        gridPanel.revalidate();
        toolContext.pack();

    }

    /** update the panel. */
    public final void layoutPanel()
    {
        // Relabels the existing buttons from the protocol's current matches without rebuilding
        // them, so the number of cells stays as rebuildGrid last left it.
        for ( int i = 0; i < toggleButtons.length; i++)
        {
            for ( int j = 0; j < toggleButtons[i].length; j++)
            {
                JToggleButton button = toggleButtons[i][j];

                button.setText( getLabelText( i, j));
            }
        }

    }

    /**
     * change the label for the selected button.
     */
    public final void updateSelectedLabel( final String name, boolean prior )
    {

        // Changes only the text of the selected buttons and leaves the protocol untouched, so a
        // later layoutPanel restores the labels from the protocol.
        for ( int i = 0; i < toggleButtons.length; i++)
        {
            for ( int j = 0; j < toggleButtons[i].length; j++)
            {
                JToggleButton button = toggleButtons[i][j];
                if ( button.isSelected())
                {
                    button.setText( buildLabel( name, prior));
                }
            }
        }

    }

    /** update the specified series match with a label. */
    public final void updateLabel( final NamedMatch match, final String label )
    {
        for ( int i = 0; i < toggleButtons.length; i++)
        {
            for ( int j = 0; j < toggleButtons[i].length; j++)
            {
                JToggleButton button = toggleButtons[i][j];
                // Compares by reference, so every cell holding this same NamedMatch object is
                // relabelled, and each cell keeps its own prior flag.
                if ( this.toolContext.getSeriesMatch( i, j) == match)
                {
                    button.setText( buildLabel( label, this.toolContext.isPrior( i, j)));
                }
            }
        }

    }

    public final void initComponents()
    {
    }

    public final void selectButton( int row, int col)
    {
        // There is no range check; row and col must lie within the current grid.
        toggleButtons[row][col].setSelected( true );
    }

    public final void actionPerformed( ActionEvent ae )
    {

        if ( ae.getSource() == changeLayoutButton)
        {
            // The dialog is opened with this panel as its mapping target. It uses a temporary
            // frame centred on the protocol window, and that frame is disposed as soon as the
            // dialog constructor returns.
            JFrame frame = new JFrame();
            GuiUtilities.centerWindowOnParent( this.toolContext, frame);
            LayoutSelectionDialog dlg = new LayoutSelectionDialog( frame, 0, this);
            frame.dispose();
            return;
        }
        // Grid buttons carry "row,col" commands, so "2,1" means row 2, column 1. An empty command,
        // or one that doesn't split into exactly two pieces, is ignored. A non-numeric piece
        // throws NumberFormatException.
        final String command = ae.getActionCommand();
        if ( StringCheck.isStringEmpty( command))
            return;
        List pieces = StringSplit.split( command, "," );
        if ( pieces.size() != 2) return;
        final int row = Integer.parseInt( (String)pieces.get( 0));
        final int col = Integer.parseInt( (String)pieces.get( 1));
        toolContext.getGridEntry(row, col);

    }

    private EnhancedButtonGroup buttonGroup;
    private JButton changeLayoutButton;
    // not an ideal way to reference the buttons
    private JToggleButton toggleButtons[][];
    private JPanel gridPanel;
    // grid layout currently shown in the panel
    private GridLayoutSpec layout;

    private static final double  ASPECT_RATIO = 0.60;

    public final int mapIndex( int i )
    {
      return layout.getRowCount();
    }

    public final int inverseMapIndex( int i )
    {
      return layout.getColumnCount();
    }

  /**
   * Here row and col give a new grid size, not a cell. The spec goes to the viewer context and is
   * read back from it, so the panel and protocol share what the context stored. Rebuilding then
   * resets the selection to the top-left cell.
   */
  public final void swapMapping( final int row, final int col )
  {
    this.viewerContext.setGridLayout(new GridLayoutSpec(row, col));
    this.layout =  (GridLayoutSpec)this.viewerContext.getGridSize();
    this.toolContext.setGridLayout(this.layout);
    rebuildGrid();
  }

  public final void moveMapping( final int from, final int to )
  {
    // This panel does not support moving cells; every call throws IllegalStateException.
    throw new IllegalStateException("this cannot happen!");
  }
}
