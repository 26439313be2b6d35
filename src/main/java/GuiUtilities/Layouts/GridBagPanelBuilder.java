package GuiUtilities.Layouts;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Fills a panel with a GridBagLayout from named prototype constraints. Each
 * component is added with the name of a prototype; a LayoutStrategy decides
 * the cell it goes in.
 */
public class GridBagPanelBuilder
{
    /**
     * Places each added component: sets the cell of the copy of its prototype constraints.
     */
    public interface LayoutStrategy
    {
        /**
         * Receives a fresh copy for each component and may change it freely.
         */
        void place( GridBagConstraints constraints );
    }

    /**
     * Puts every component in the next column of a single row, whatever column its prototype
     * names.
     */
    public static class OneRowLayoutStrategy implements LayoutStrategy
    {
        /**
         * Keeps counting across calls, so one strategy instance serves one panel.
         */
        private int mNextColumn = 0;

        public void place( GridBagConstraints constraints )
        {
            constraints.gridx = mNextColumn++;
            constraints.gridy = 0;
        }
    }

    /**
     * Keeps the column of each prototype and starts a new row whenever a component goes in a
     * column that is not to the right of the previous one, so label/field pairs form rows.
     */
    public static class NextRowLayoutStrategy implements LayoutStrategy
    {
        private int mRow = -1;
        /**
         * MAX_VALUE makes the first component start row 0.
         */
        private int mLastColumn = Integer.MAX_VALUE;

        public void place( GridBagConstraints constraints )
        {
            // A negative gridx, such as RELATIVE, counts as column 0. Prototypes at columns 0, 1,
            // 0, 1 give rows 0, 0, 1, 1.
            int column = Math.max( constraints.gridx, 0 );
            if( column <= mLastColumn )
            {
                mRow++;
            }
            mLastColumn = column;
            constraints.gridx = column;
            constraints.gridy = mRow;
        }
    }

    /** Name of the prototype used by addFiller. */
    private static final String FILLER = "filler";

    private final JPanel mPanel;
    private final LayoutStrategy mStrategy;
    private final Map mPrototypes = new HashMap();

    public GridBagPanelBuilder( JPanel panel, LayoutStrategy strategy )
    {
        mPanel = panel;
        mStrategy = strategy;
        // Replaces any layout the panel already had.
        mPanel.setLayout( new GridBagLayout() );
    }

    /**
     * Registers the constraints that components added under the given name start from.
     */
    public void addPrototype( String name, GridBagConstraints constraints )
    {
        // Stored as a copy, so later changes to the caller's object have no effect.
        mPrototypes.put( name, constraints.clone() );
    }

    /**
     * Adds the component with a copy of the named prototype, placed by the strategy.
     *
     * @throws IllegalArgumentException if no prototype has that name
     */
    public void add( String prototypeName, JComponent component )
    {
        GridBagConstraints prototype = (GridBagConstraints) mPrototypes.get( prototypeName );
        if( prototype == null )
        {
            throw new IllegalArgumentException( "No prototype named " + prototypeName );
        }
        // Copied so the strategy never changes the stored prototype.
        GridBagConstraints constraints = (GridBagConstraints) prototype.clone();
        mStrategy.place( constraints );
        mPanel.add( component, constraints );
    }

    /**
     * Adds an empty panel with the "filler" prototype, to take up the space left over.
     */
    public void addFiller()
    {
        JPanel filler = new JPanel();
        filler.setOpaque( false );
        // A prototype named "filler" must be registered first, or add throws
        // IllegalArgumentException.
        add( FILLER, filler );
    }

    /**
     * Puts a titled border around the panel.
     */
    public void setTitleBorder( String title )
    {
        mPanel.setBorder( BorderFactory.createTitledBorder( title ) );
    }

    public JPanel getPanel()
    {
        return mPanel;
    }
}
