/*
 * Groups VolumeSliceRegion children under a numbered volume, weighing the volume as the sum of the
 * children's scaled areas and labelling it "V" followed by its number. The rest of the Annotation
 * contract returns fixed answers. The node is always visible and never selectable, editable, empty
 * or modified. It reports no control points or results, paints nothing and has zero-size bounds.
 * Adding or removing a control point throws UnsupportedOperationException. Selection and style sit
 * in public fields, so callers may read or change them without the accessors.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VolumeNode extends Annotation
{
    /**
     * Children stay in insertion order and may repeat; removeChild drops only the first equal
     * entry.
     */
    private final List children = new ArrayList();
    public boolean selected = false;
    /**
     * One style object per node, anchored at Coordinate4D.ZERO and returned as is by getStyle.
     */
    public final MeasurementTextTool styleSettings = new MeasurementTextTool(this, Coordinate4D.ZERO);
    
    public VolumeNode(int index) 
    {
        setNumber(index);
    }
    
    public final void addChild(VolumeSliceRegion child)
    {
        this.children.add(child);
    }
    
    public final void removeChild(VolumeSliceRegion child) 
    {
        this.children.remove(child);
    }
    
    public final boolean hasChildren()
    {
        return !this.children.isEmpty();
    }
    
    public final double getTotalWeight()
    {
        // Example: children with scaled areas 2.5 and 4.0 give a total weight of 6.5.
        double result = 0.0D;
        Iterator iterator = this.children.iterator();
        while (iterator.hasNext())
        {
            VolumeSliceRegion child = (VolumeSliceRegion)iterator.next();
            // Sums child weights (each slice region's scaled area); a node with no children weighs 0.0.
            result += child.computeScaledArea();
        }
        return result;
    }
    
    public final boolean getSelected() 
    {
        return this.selected;
    }
    
    public final void setSelected(boolean selected) 
    {
        this.selected = selected;
    }
    
    public final String getLabel()
    {
        // Number 3 gives the label "V3", which toString also returns.
        return formatLabel(getNumber());
    }
    
    public final MeasurementTextTool getStyle() 
    {
        return this.styleSettings;
    }
    
    public String toString()
    {
        return getLabel();
    }
    
    /** The label of a volume is "V" followed by its number. */
    public static String formatLabel(int index) 
    {
        return new StringBuffer().append("V").append(index).toString();
    }
    
    public final boolean isVisible()
    {
        return true;
    }
    
    public final boolean isSelectable()
    {
        return false;
    }
    
    public final boolean isEmpty()
    {
        return false;
    }
    
    public final boolean isEditable()
    {
        return false;
    }
    
    public final void paintShapes(Graphics2D graphics, ImageViewTransform transform)
    {
    }
    
    public final Annotation copy()
    {
        // Gives a new node numbered 0, with no children, not selected and with a new style, rather
        // than a copy of this node's state.
        return new VolumeNode(0);
    }
    
    public final boolean isModified() 
    {
        return false;
    }
    
    public final void reset() 
    {
    }
    
    public final void commit() 
    {
    }
    
    /**
     * Control points cannot be changed on a volume; both add and remove always throw.
     */
    public final void addControlPoint(Coordinate4D point)
    {
        throw new UnsupportedOperationException();
    }
    
    public final void removeControlPoint(Coordinate4D point) 
    {
        throw new UnsupportedOperationException();
    }
    
    public final Coordinate4D getControlPoint(HandleType handle)
    {
        // The anchor is returned whatever handle is asked for.
        return this.anchor;
    }
    
    public final Coordinate4D getNearestControlPoint(Coordinate4D point)
    {
        return point;
    }
    
    public final HandleType getControlPointAt(int index)
    {
        // The active handle is returned for any index, even though getControlPointCount reports 0.
        return this.activeHandle;
    }
    
    public final int getControlPointCount()
    {
        return 0;
    }
    
    public final boolean isNear(Coordinate4D point, double distance)
    {
        return false;
    }
    
    public final int getResultCount() 
    {
        return 0;
    }
    
    public final double getResultValueAt(int index)
    {
        return 0.0D;
    }
    
    public final String getResultLabelAt(int index) 
    {
        return null;
    }
    
    public final String getResultAt(int index)
    {
        return null;
    }
    
    public final RenderableLayer copyWithContext(ImageViewTransform transform)
    {
        // Only the anchor is carried over; the transform is not used.
        return new RenderableLayer(this.anchor);
    }
    
    public final Rectangle getBounds(Graphics2D graphics, ImageViewTransform transform)
    {
        return new Rectangle(0, 0, 0, 0);
    }
}
