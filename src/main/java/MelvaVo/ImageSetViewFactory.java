/*
 * Builds an image set view from column, row and x/y sizes.
 */
package MelvaVo;

public interface ImageSetViewFactory
{
    public abstract ImageSetView create(int col, int row, int xSize, int ySize);
}
