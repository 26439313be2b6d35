package GuiUtilities.Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out a form as paragraphs: a component added with NEW_PARAGRAPH starts
 * a new row in the label column, and the components added after it without a
 * constraint follow it on that row in the field column. NEW_LINE starts a
 * new row in the field column with no label, and STRETCH_H makes a field
 * take the rest of the row's width. The label column is as wide as the
 * widest label.
 */
public class ParagraphLayout implements LayoutManager2
{
    /** starts a new paragraph; the component is its label */
    public static final Integer NEW_PARAGRAPH = new Integer( 1 );

    /** starts a new line of the current paragraph, in the field column */
    public static final Integer NEW_LINE = new Integer( 2 );

    /** the component is stretched to the right edge of the container */
    public static final Integer STRETCH_H = new Integer( 3 );

    private final int mHMargin;
    private final int mVMargin;
    private final int mHGapMajor;
    private final int mHGapMinor;
    private final int mVGapMajor;
    private final int mVGapMinor;

    /**
     * Maps a component to its constraint; a component without an entry follows on the current row.
     */
    private final Map mConstraints = new HashMap();

    public ParagraphLayout()
    {
        // Margins of 10, 12 between labels and fields, 11 between fields, 4 between rows.
        this( 10, 10, 12, 11, 4, 4 );
    }

    /**
     * @param hMargin   space left and right of the form
     * @param vMargin   space above and below the form
     * @param hGapMajor space between the label column and the fields
     * @param hGapMinor space between the fields of a row
     * @param vGapMajor space between paragraphs
     * @param vGapMinor space between the lines of a paragraph
     */
    public ParagraphLayout( int hMargin, int vMargin, int hGapMajor, int hGapMinor,
                            int vGapMajor, int vGapMinor )
    {
        mHMargin = hMargin;
        mVMargin = vMargin;
        mHGapMajor = hGapMajor;
        mHGapMinor = hGapMinor;
        mVGapMajor = vGapMajor;
        mVGapMinor = vGapMinor;
    }

    public void addLayoutComponent( Component comp, Object constraints )
    {
        // A null constraint drops an earlier one, so a re-added component then follows on the
        // current row.
        if( constraints == null )
            mConstraints.remove( comp );
        else
            mConstraints.put( comp, constraints );
    }

    /**
     * Components added by name get no constraint.
     */
    public void addLayoutComponent( String name, Component comp )
    {
    }

    public void removeLayoutComponent( Component comp )
    {
        mConstraints.remove( comp );
    }

    /** One row of the form: an optional label and the fields after it. */
    private static class Row
    {
        Component label;
        final List fields = new ArrayList();
        boolean newParagraph;
    }

    private List buildRows( Container parent )
    {
        List rows = new ArrayList();
        Row row = null;
        int count = parent.getComponentCount();
        for( int i = 0; i < count; i++ )
        {
            Component c = parent.getComponent( i );
            // A hidden component takes no room and starts no row; the fields after a hidden
            // NEW_PARAGRAPH label join the row before it.
            if( !c.isVisible() )
                continue;
            Object constraint = mConstraints.get( c );
            // The first visible component becomes a label even without a constraint, or with
            // STRETCH_H, unless it is NEW_LINE; so row is set before any field is added below.
            if( NEW_PARAGRAPH.equals( constraint ) || row == null && !NEW_LINE.equals( constraint ) )
            {
                row = new Row();
                row.newParagraph = true;
                row.label = c;
                rows.add( row );
            }
            else if( NEW_LINE.equals( constraint ) )
            {
                // A NEW_LINE row has no label and is not a new paragraph, so it gets the minor gap
                // above it.
                row = new Row();
                row.fields.add( c );
                rows.add( row );
            }
            else
            {
                // STRETCH_H components also land here; stretching is decided only when laying out.
                row.fields.add( c );
            }
        }
        return rows;
    }

    private static int labelWidth( List rows )
    {
        int width = 0;
        for( int i = 0; i < rows.size(); i++ )
        {
            Row row = (Row) rows.get( i );
            if( row.label != null )
                width = Math.max( width, row.label.getPreferredSize().width );
        }
        return width;
    }

    private int rowHeight( Row row )
    {
        // The row is as tall as its tallest component; the others are centred in it.
        int height = row.label == null ? 0 : row.label.getPreferredSize().height;
        for( int i = 0; i < row.fields.size(); i++ )
            height = Math.max( height, ( (Component) row.fields.get( i ) ).getPreferredSize().height );
        return height;
    }

    private int fieldsWidth( Row row )
    {
        int width = 0;
        for( int i = 0; i < row.fields.size(); i++ )
        {
            if( i > 0 )
                width += mHGapMinor;
            width += ( (Component) row.fields.get( i ) ).getPreferredSize().width;
        }
        return width;
    }

    private int gapBefore( List rows, int index )
    {
        if( index == 0 )
            return 0;
        // With the defaults, a paragraph, a line and another paragraph get gaps of 0, 4 and 4.
        return ( (Row) rows.get( index ) ).newParagraph ? mVGapMajor : mVGapMinor;
    }

    private Dimension layoutSize( Container parent )
    {
        synchronized( parent.getTreeLock() )
        {
            List rows = buildRows( parent );
            int labelWidth = labelWidth( rows );
            // With no labels at all, fields start at the margin and no major gap is added.
            int fieldX = labelWidth > 0 ? labelWidth + mHGapMajor : 0;
            // A label column 60 wide and fields 100 and 50 wide give 60 + 12 + 100 + 11 + 50 =
            // 233.
            int width = labelWidth;
            int height = 0;
            for( int i = 0; i < rows.size(); i++ )
            {
                Row row = (Row) rows.get( i );
                if( !row.fields.isEmpty() )
                    width = Math.max( width, fieldX + fieldsWidth( row ) );
                height += gapBefore( rows, i ) + rowHeight( row );
            }
            Insets insets = parent.getInsets();
            return new Dimension( insets.left + insets.right + 2 * mHMargin + width,
                                  insets.top + insets.bottom + 2 * mVMargin + height );
        }
    }

    public Dimension preferredLayoutSize( Container parent )
    {
        return layoutSize( parent );
    }

    public Dimension minimumLayoutSize( Container parent )
    {
        // Same as the preferred size; STRETCH_H fields count only with their preferred width.
        return layoutSize( parent );
    }

    public Dimension maximumLayoutSize( Container parent )
    {
        return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
    }

    public void layoutContainer( Container parent )
    {
        synchronized( parent.getTreeLock() )
        {
            List rows = buildRows( parent );
            Insets insets = parent.getInsets();
            int left = insets.left + mHMargin;
            // Used only to stretch STRETCH_H fields.
            int right = parent.getWidth() - insets.right - mHMargin;
            int labelWidth = labelWidth( rows );
            int fieldX = left + ( labelWidth > 0 ? labelWidth + mHGapMajor : 0 );
            int y = insets.top + mVMargin;
            for( int i = 0; i < rows.size(); i++ )
            {
                Row row = (Row) rows.get( i );
                y += gapBefore( rows, i );
                int height = rowHeight( row );
                if( row.label != null )
                {
                    Dimension d = row.label.getPreferredSize();
                    // Centred in the row: a label 20 high in a row 30 high is placed 5 below the
                    // row top.
                    row.label.setBounds( left, y + ( height - d.height ) / 2, d.width, d.height );
                }
                int x = fieldX;
                for( int j = 0; j < row.fields.size(); j++ )
                {
                    Component c = (Component) row.fields.get( j );
                    Dimension d = c.getPreferredSize();
                    int width = d.width;
                    // A stretched field reaches the right edge but never gets narrower than its
                    // preferred width; fields after it start past that edge.
                    if( STRETCH_H.equals( mConstraints.get( c ) ) )
                        width = Math.max( width, right - x );
                    c.setBounds( x, y + ( height - d.height ) / 2, width, d.height );
                    x += width + mHGapMinor;
                }
                y += height;
            }
        }
    }

    public float getLayoutAlignmentX( Container target )
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY( Container target )
    {
        return 0.5f;
    }

    /**
     * Nothing is cached; every call measures the components again.
     */
    public void invalidateLayout( Container target )
    {
    }
}
