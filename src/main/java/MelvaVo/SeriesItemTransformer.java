package MelvaVo;

import javax.swing.JMenuItem;

import org.apache.commons.collections.Transformer;

/**
 * Turns each configured destination (a DicomServerConfig) into a menu item backed by
 * SendSeriesAction, for the plain "Send to" submenu.
 */
public final class SeriesItemTransformer implements Transformer
{

    public final Object transform(Object obj)
    {
		DicomServerConfig destination = (DicomServerConfig)obj;
		return new JMenuItem(new SendSeriesAction(sendToMenu, destination));
    }

    private SeriesItemTransformer(SendToMenu s)
    {
        sendToMenu = s;
    }

    /**
     * The predicate argument is ignored; only the menu is kept.
     */
    public SeriesItemTransformer(SendToMenu s, ServiceRunningPredicate servicerunningpredicate)
    {
        this(s);
    }

    private final SendToMenu sendToMenu;
}
