package GuiUtilities.Layouts;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Builds GridBagConstraints in a chain of calls, for example
 * <code>new GridBagBuilder().setLocation(0, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints()</code>.
 * Every setter changes this builder and returns it, so a builder keeps its
 * settings from one component to the next; getConstraints returns a copy.
 */
public class GridBagBuilder
{
    /**
     * One mutable set of constraints is shared by all calls, which is why getConstraints must
     * return a copy.
     */
    private final GridBagConstraints mConstraints = new GridBagConstraints();

    /**
     * Starts with the GridBagConstraints defaults: cell (0, 0) of size 1 x 1, centred, no fill,
     * no weight and no insets.
     */
    public GridBagBuilder()
    {
        mConstraints.gridx = 0;
        mConstraints.gridy = 0;
    }

    /**
     * Sets the cell (column, row) of the component.
     */
    public GridBagBuilder setLocation( int gridx, int gridy )
    {
        mConstraints.gridx = gridx;
        mConstraints.gridy = gridy;
        return this;
    }

    /**
     * Sets the number of columns and rows the component spans.
     */
    public GridBagBuilder setSize( int gridwidth, int gridheight )
    {
        mConstraints.gridwidth = gridwidth;
        mConstraints.gridheight = gridheight;
        return this;
    }

    /**
     * Sets how the component fills its cell and how much of the extra space its column and
     * row take.
     */
    public GridBagBuilder setFill( int fill, double weightx, double weighty )
    {
        mConstraints.fill = fill;
        mConstraints.weightx = weightx;
        mConstraints.weighty = weighty;
        return this;
    }

    /**
     * Sets where the component sits in its cell when it does not fill it.
     */
    public GridBagBuilder setAnchor( int anchor )
    {
        mConstraints.anchor = anchor;
        return this;
    }

    public GridBagBuilder setInsets( int top, int left, int bottom, int right )
    {
        // A new Insets object on each call, so copies taken earlier keep their own insets.
        mConstraints.insets = new Insets( top, left, bottom, right );
        return this;
    }

    /**
     * Returns a copy of the constraints built so far.
     */
    public GridBagConstraints getConstraints()
    {
        // Returns a copy, so later setter calls do not change constraints already given to a
        // layout.
        return (GridBagConstraints) mConstraints.clone();
    }
}
