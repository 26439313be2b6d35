/*
 * Event built from a series view and an info object.
 */
package MelvaVo;

public class ViewerTask extends InitiatedEvent
{
    public ViewerTask(SeriesView seriesView, Object info)
    {
        super(seriesView, info);
    }
}
