/*
 * Describes a viewer layout as a fixed grid of rows by columns. Laying out a container is
 * delegated to a java.awt.GridLayout, and equality, hash, names and icon are all derived from the
 * row and column counts.
 */
package MelvaVo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GridLayoutSpec extends ViewLayout {	    
    
	private final GridLayout layout;
    
    /**
     * The ImageSize width is used as the row count and the height as the column count.
     */
    public GridLayoutSpec(ImageSize size) {
        this(size.width, size.height);
    }
    
    public GridLayoutSpec(int rows, int cols) {
        // Both counts must be positive; zero or a negative count throws.
        if(rows <= 0 || cols <= 0) {
            throw new IllegalArgumentException("Cannot have 0 number of rows or columns. That would mean no items are shown! Use EMPTY_LAYOUT instead.");
        }
        layout = new GridLayout(rows, cols);	        
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof GridLayoutSpec)) {
            return false;
        }
        GridLayoutSpec that = ((GridLayoutSpec)obj) ;
	    
	    // Equal when both the row count and the column count match.
	    if(that.layout.getRows() == this.layout.getRows() && 
	            that.layout.getColumns() == this.layout.getColumns()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	public int hashCode() {
	    // For example, 2 rows by 3 columns hashes to 13 * 3 + 2 = 41.
	    return 13 * layout.getColumns() + layout.getRows();
	}

	public final int getColumnCount() {
	    return layout.getColumns();
	}
	
	public final int getRowCount() {
	    return layout.getRows();
	}
	
	public final int getPadding() {
	    // The number of cells, rows times columns, e.g. 6 for a 2 x 3 grid.
	    return layout.getRows() * layout.getColumns();
	}
	
	public String getName() {
	    return new StringBuffer().append(layout.getRows()).append(" x ").append(layout.getColumns()).toString();
	}

	public void layoutContainer(Container parent) {
		layout.layoutContainer(parent);
	}
	    
	public Dimension minimumLayoutSize(Container parent) {
		return layout.minimumLayoutSize(parent);
	}
	    
	public Dimension preferredLayoutSize(Container parent) {
		return  layout.preferredLayoutSize(parent);
	}
	
    public Icon getIcon() {
    	// Loaded from the resource path that IconLoader gives for this layout, resolved against
    	// the runtime class.
    	return new ImageIcon(super.getClass().getResource(IconLoader.iconPathFor(this)));
    }	    	
    
    public String toString() {
        return new StringBuffer().append("Grid layout: ")
				.append(this.getRowCount())
				.append(" rows x ")
				.append(this.getColumnCount())
				.append(" columns")
				.toString();
    }    
	    
}
