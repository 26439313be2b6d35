/*
 * Puts a vtkImageViewer2 inside a vtkPanel by making the panel use the viewer's own render window
 * and renderer. Input, slice and window-level calls made on the viewer therefore show in this
 * panel.
 */
package MelvaVo;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.WindowLevel;

import java.awt.Dimension;
import java.io.PrintStream;

import vtk.vtkImageActor;
import vtk.vtkImageData;
import vtk.vtkImageViewer2;
import vtk.vtkPanel;

public class VtkImagePanel extends vtkPanel implements ImagePanel {

  private vtkImageViewer2 imageViewer = new vtkImageViewer2();

  public VtkImagePanel() {
    // Appends the identity hash so that separate panels can be told apart by name.
    setName("VtkImagePanel" + System.identityHashCode(this));
    SetRenderWindow(imageViewer.GetRenderWindow());
    SetRenderer(imageViewer.GetRenderer());
    // The render window starts at whatever size the component has when it is constructed.
    Dimension size = super.getSize();
    GetRenderWindow().SetSize(size.width, size.height);
  }

  public final vtkImageActor getImageActor() {
    return imageViewer.GetImageActor();
  }

  public final void dump(PrintStream out, int indent) {
    out.println(StringPad.getIndentSpaces(indent) + describe());
  }

  public final String describe() {
    return new StringBuffer() //
    .append("VtkImagePanel: ")
    .append(imageViewer.Print())
    .append("VtkImagePanel: ")
    .append(GetRenderWindow().Print())
    .append("VtkImagePanel: ")
    .append(GetRenderer().Print())
    .toString();
  }

  public final void setInput(vtkImageData imageData) {
    imageViewer.SetInput(imageData);
  }

  public final int getZSlice() {
    return imageViewer.GetZSlice();
  }

  public final void setZSlice(int slice) {
    imageViewer.SetZSlice(slice);
  }

  public final void setWindowLevel(WindowLevel windowLevel) {
    // The window centre maps to the VTK color level and the width maps to the color window.
    imageViewer.SetColorLevel(windowLevel.getCentre());
    imageViewer.SetColorWindow(windowLevel.getWidth());
  }
}
