package MelvaVo;

/**
 * Version of the viewer itself, read from the product's version string.
 */
public final class ViewerVersion extends ProjectVersion
{
    public ViewerVersion() throws VersionException
    {
        // The version is read from the product string; the superclass may reject it with
        // VersionException.
        super(ProductInfo.getPacsVersion());
    }
}
