package MelvaVo;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The images that brand the viewer: the standard (site-licensed) product or the licensed
 * workstation.
 */
public final class BrandingResources
{
    public final ImageIcon splashIcon;
    /** Whether this is the licensed workstation edition. */
    public final boolean workstation;

    private BrandingResources(String splashImage, boolean workstation)
    {
        this.workstation = workstation;
        // A missing image leaves splashIcon null, so users of it must allow for there being no
        // splash.
        URL url = BrandingResources.class.getResource(ProductInfo.ICON_PATH + splashImage);
        splashIcon = (url != null) ? new ImageIcon(url) : null;
    }

    public static BrandingResources createStandardBranding()
    {
        return new BrandingResources("splash.png", false);
    }

    public static BrandingResources createWorkstationBranding()
    {
        return new BrandingResources("splash-workstation.png", true);
    }
}
