/*
 * Builds an OutlineAnnotation at each placement's position, bound to the window given at
 * construction, and gives every placement priority zero.
 */
package MelvaVo;

public final class HandlerFactory implements ItemResolver {
    private ViewerWindow source;

    public HandlerFactory(ViewerWindow tdiWindow) {
        source = tdiWindow;
    }

    public final Annotation createItem(ImagePlacement dataobject) {
        return new OutlineAnnotation(dataobject.getPosition(), source);
    }

    public final int getPriority(ImagePlacement dataobject) {
        return 0;
    }
}
