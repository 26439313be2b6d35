package MelvaVo;

/**
 * How a viewer window arranges and describes what it shows: the colour scheme and its order, and
 * whether menus show the load status of series.
 */
public class ViewSettings
{
    /**
     * The scheme and its order stay null until they are set. Status display starts switched on.
     */
    public SpineLevelScheme scheme;
    public SchemeOrder schemeOrder;
    public boolean showStatus = true;

    public void setScheme(SpineLevelScheme scheme)
    {
        this.scheme = scheme;
    }

    public void setOrder(SchemeOrder order)
    {
        this.schemeOrder = order;
    }
}
