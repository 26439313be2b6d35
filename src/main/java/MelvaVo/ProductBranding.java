/*
 * Bundles the logos, login background and product name that the application displays. Two
 * factories choose between the workstation and standard image sets. Each image is read from the
 * classpath through a class object that is loaded once and then cached.
 */
package MelvaVo;

import javax.swing.ImageIcon;

public class ProductBranding {

    private static final String SMALL_LOGO_PATH = "/Viewer/Gui/Util/syrobex-logo-small.jpg";
    private static final String SMALL_WORKSTATION_LOGO_PATH = "/Viewer/Gui/Util/syrobex-logo-small-workstation.jpg";
    private static final String WORKSTATION_LOGO_PATH = "/Viewer/Gui/Util/syrobex-logo-workstation.jpg";
    private static final String LOGO_PATH = "/Viewer/Gui/Util/syrobex-logo.jpg";
    public static final String LOGIN_BACKGROUND_PATH = "/com/syrobex/viewer/launcher/login-background.png";
    public static final String LOGIN_BACKGROUND_WORKSTATION_PATH = "/com/syrobex/viewer/launcher/login-background-workstation.png";
    public ImageIcon smallLogo;
    public ImageIcon logo;
    public ImageIcon background;
    public String productName;

    private ProductBranding(ImageIcon smallLogo, ImageIcon logo, ImageIcon background, String productName) {
        this.smallLogo = smallLogo;
        this.logo = logo;
        this.background = background;
        this.productName = productName;
    }

    public final ImageIcon getSmallLogo() {
        return smallLogo;
    }

    public final ImageIcon getLogo() {
        return logo;
    }

    public final ImageIcon getBackground() {
        return background;
    }

    public final String getProductName() {
        return this.productName;
    }

    /**
     * The workstation set uses a fixed product name, while the standard set takes its name from
     * ProductInfo.
     */
    public static ProductBranding createWorkstationBranding() {
        return new ProductBranding(loadIcon(SMALL_WORKSTATION_LOGO_PATH), loadIcon(WORKSTATION_LOGO_PATH),
                loadIcon(LOGIN_BACKGROUND_WORKSTATION_PATH), "MelvaVo Workstation");
    }

    public static ProductBranding createStandardBranding() {
        return new ProductBranding(loadIcon(SMALL_LOGO_PATH), loadIcon(LOGO_PATH), loadIcon(LOGIN_BACKGROUND_PATH), ProductInfo.getAppName());
    }

    /**
     * The paths begin with a slash, so Class.getResource resolves them from the classpath root
     * rather than relative to this class's package.
     */
    private static ImageIcon loadIcon(String path) {
        return new ImageIcon((loaderClass == null ? (loaderClass = loadClass("MelvaVo.ProductBranding")) : loaderClass).getResource(path));
    }

    /**
     * Set on the first icon load and reused on every later load.
     */
    public static Class loaderClass;

    /**
     * A missing class surfaces as NoClassDefFoundError, carrying the original
     * ClassNotFoundException as its cause.
     */
    public static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred at the call site and the cast is unchecked, so any throwable, checked or not,
     * is rethrown unchanged without a throws clause. The declared return type lets callers write
     * throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
