package GuiUtilities.Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid like GridLayout, filled row by row, except that each column is as
 * wide as its widest component and each row as tall as its tallest, instead
 * of all cells being the size of the largest one. Space beyond the
 * preferred size is left at the right and bottom.
 */
public class GridLayoutPlus implements LayoutManager
{
    private final int mRows;
    private final int mColumns;
    private final int mHGap;
    private final int mVGap;

    public GridLayoutPlus( int rows, int columns )
    {
        this( rows, columns, 0, 0 );
    }

    /**
     * @param rows    number of rows, or 0 for as many as the components need
     * @param columns number of columns, or 0 for as many as the components need
     * @param hGap    space between columns
     * @param vGap    space between rows
     */
    public GridLayoutPlus( int rows, int columns, int hGap, int vGap )
    {
        // At least one of the two must be positive, so columnCount never divides by zero.
        if( rows <= 0 && columns <= 0 )
            throw new IllegalArgumentException( "rows and columns cannot both be zero" );
        mRows = rows;
        mColumns = columns;
        mHGap = hGap;
        mVGap = vGap;
    }

    public void addLayoutComponent( String name, Component comp )
    {
    }

    public void removeLayoutComponent( Component comp )
    {
    }

    /**
     * Columns come first when given, so that a grid of fixed width grows in rows.
     */
    private int columnCount( int count )
    {
        if( mColumns > 0 )
            return mColumns;
        // Rounds up: 7 components in 3 rows need (7 + 3 - 1) / 3 = 3 columns.
        return ( count + mRows - 1 ) / mRows;
    }

    private int rowCount( int count, int columns )
    {
        // Zero columns only comes from an empty container with only rows given, since (0 + r - 1)
        // / r is 0; returning 0 here avoids dividing by zero.
        if( columns == 0 )
            return 0;
        return ( count + columns - 1 ) / columns;
    }

    private int[][] sizes( Container parent, boolean minimum )
    {
        int count = parent.getComponentCount();
        int columns = columnCount( count );
        int rows = rowCount( count, columns );
        int[] widths = new int[ columns ];
        int[] heights = new int[ rows ];
        for( int i = 0; i < count; i++ )
        {
            Component c = parent.getComponent( i );
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            // Component i sits in column i % columns and row i / columns; with 3 columns,
            // component 4 is in column 1 of row 1.
            widths[ i % columns ] = Math.max( widths[ i % columns ], d.width );
            heights[ i / columns ] = Math.max( heights[ i / columns ], d.height );
        }
        return new int[][] { widths, heights };
    }

    private Dimension layoutSize( Container parent, boolean minimum )
    {
        synchronized( parent.getTreeLock() )
        {
            int[][] sizes = sizes( parent, minimum );
            Insets insets = parent.getInsets();
            int width = insets.left + insets.right;
            int height = insets.top + insets.bottom;
            // Gaps go only between columns: 3 columns 50 wide with a gap of 5 give 160 plus the
            // insets.
            for( int i = 0; i < sizes[ 0 ].length; i++ )
                width += sizes[ 0 ][ i ] + ( i > 0 ? mHGap : 0 );
            for( int i = 0; i < sizes[ 1 ].length; i++ )
                height += sizes[ 1 ][ i ] + ( i > 0 ? mVGap : 0 );
            return new Dimension( width, height );
        }
    }

    public Dimension preferredLayoutSize( Container parent )
    {
        return layoutSize( parent, false );
    }

    public Dimension minimumLayoutSize( Container parent )
    {
        return layoutSize( parent, true );
    }

    public void layoutContainer( Container parent )
    {
        synchronized( parent.getTreeLock() )
        {
            int count = parent.getComponentCount();
            // Nothing to place, and an empty container may have no columns at all.
            if( count == 0 )
                return;
            int[][] sizes = sizes( parent, false );
            int[] widths = sizes[ 0 ];
            int[] heights = sizes[ 1 ];
            Insets insets = parent.getInsets();
            int[] xs = new int[ widths.length ];
            int[] ys = new int[ heights.length ];
            int x = insets.left;
            for( int i = 0; i < widths.length; i++ )
            {
                xs[ i ] = x;
                x += widths[ i ] + mHGap;
            }
            int y = insets.top;
            for( int i = 0; i < heights.length; i++ )
            {
                ys[ i ] = y;
                y += heights[ i ] + mVGap;
            }
            int columns = widths.length;
            for( int i = 0; i < count; i++ )
            {
                // Each component is stretched to its whole cell; positions start at the insets, so
                // extra room stays at the right and bottom.
                parent.getComponent( i ).setBounds( xs[ i % columns ], ys[ i / columns ],
                                                    widths[ i % columns ], heights[ i / columns ] );
            }
        }
    }
}
