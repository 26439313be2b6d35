package MelvaVo;

/**
 * A view that shows one image set in a cell of the grid; ImageSetViewFactory builds it for a cell
 * and ImageSetListener is told when it and its frame buffer are ready.
 */
public interface ImageSetView
{
}
