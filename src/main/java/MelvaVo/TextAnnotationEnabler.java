/*
 * Runnable that turns text annotation handling on for the given handler through the static
 * setEnabled call.
 */
package MelvaVo;

public final class TextAnnotationEnabler implements Runnable {
    private final TextAnnotationHandler handler;

    public TextAnnotationEnabler(TextAnnotationHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        TextAnnotationHandler.setEnabled(handler, true);
    }
}
