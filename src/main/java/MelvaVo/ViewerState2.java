/*
 * Contract for a viewer state that exposes its index, series model and display set, and holds a
 * settable annotation selection.
 */
package MelvaVo;

public interface ViewerState2 {

   public int getIndex();

   public void setIndex(int i);

   public ViewportModel getSeries();

   public AnnotationLayer getSelection();

   public void setSelection(AnnotationLayer sa);

   public SeriesViewDescription getDisplaySet();

}
