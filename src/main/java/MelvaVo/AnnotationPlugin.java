/*
 * Base class for named viewer items whose title is always the fixed annotation label.
 */
package MelvaVo;

public abstract class AnnotationPlugin extends NamedViewerItem {
    public AnnotationPlugin(final String name) {
        super(name);
    }

    @Override
    public final String getTitle() {
        return "ANNOTATION";
    }
}
