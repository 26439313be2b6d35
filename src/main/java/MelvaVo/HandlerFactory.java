package MelvaVo;

public final class HandlerFactory implements ConverterPolicy {
    private ViewerWindow source;

    public HandlerFactory(ViewerWindow tdiWindow) {
        source = tdiWindow;
    }

    /**
     * Every input becomes an outline annotation tied to the same viewer window.
     */
    public final Annotation createItem(ConversionInput dataobject) {
        return new OutlineAnnotation(dataobject.getData(), source);
    }

    /**
     * Always returns priority 0, whatever the input.
     */
    public final int getPriority(ConversionInput dataobject) {
        return 0;
    }
}
