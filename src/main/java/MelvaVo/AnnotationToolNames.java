/*
 * String constants naming the annotation tools, for example the arrow, text, series text and spine
 * labeling tools, plus a "Last Annotation Tool" entry.
 */
package MelvaVo;

public final class AnnotationToolNames {

  public static final String LAST_ANNOTATION_TOOL = "Last Annotation Tool";

  public static final String ARROW_ANNOTATION_TOOL = "Arrow Annotation Tool";

  public static final String TEXT_ANNOTATION_TOOL = "Text Annotation Tool";

  public static final String SERIES_TEXT_ANNOTATION_TOOL = "Series Text Annotation Tool";

  public static final String SPINE_LABELING_ANNOTATION_TOOL = "Spine Labeling Annotation Tool";
}
