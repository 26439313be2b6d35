/*
 * Resamples a VTK volume onto a slice plane with vtkImageReslice, whose output feeds a
 * vtkImageShrink3D that can collapse a slab of neighbouring slices into one. The constructor wires
 * this pipeline and sets the transform from a matrix, unit slice spacing, one slice and cubic
 * interpolation. applySlice then takes origin, axes, in-plane spacing and extent from an
 * ImageSlice, and turns a thickness into a count of extra slices on each side. getOutput updates
 * whichever filter ends the pipeline. outputSpacing and outputExtent are shared arrays: several
 * setters change parts of them, then pass the whole array to the reslicer.
 */
package MelvaVo;

import StringUtilities.StringPad;

import java.io.PrintStream;

import vtk.vtkImageData;
import vtk.vtkImageReslice;
import vtk.vtkImageShrink3D;
import vtk.vtkImageSource;
import vtk.vtkMatrix4x4;
import vtk.vtkMatrixToLinearTransform;

public final class ImageReslicer {
   private final vtkImageReslice reslicer = new vtkImageReslice();
   private final double[] outputSpacing = new double[3];
   private final int[] outputExtent = new int[6];
   private final vtkImageShrink3D shrinker = new vtkImageShrink3D();
   private final vtkMatrixToLinearTransform transform = new vtkMatrixToLinearTransform();
   /**
    * Holds the last output fetched. getOutput replaces it with the output of the filter it just
    * updated.
    */
   private vtkImageData output;

   public ImageReslicer(vtkImageData data, vtkMatrix4x4 matrix) {
      super();
      this.reslicer.SetInput(data);
      this.output = this.reslicer.GetOutput();
      this.shrinker.SetInput(this.output);
      this.reslicer.GlobalWarningDisplayOn();
      this.setTransform(matrix);
      this.setSliceSpacing(1.0D);
      this.setThickness(0.0D, 1.0D);
      this.setCubicInterpolation();
   }

   // With extra slices the shrink filter collapses the slab into a single slice.
   public final vtkImageData getOutput() {
      // The extra-slice count is read back from the extent last set, so it follows the most recent
      // applySlice, setShrinkSlices or setNearestInterpolation call.
      Object source = this.getExtraSlices() > 0 ? this.shrinker : this.reslicer;
      ((vtkImageSource)source).UpdateWholeExtent();
      this.output = ((vtkImageSource)source).GetOutput();
      return this.output;
   }

   public final void releaseData() {
      this.reslicer.GetOutput().ReleaseData();
      this.shrinker.GetOutput().ReleaseData();
   }

   public final void setBackgroundLevel(double level) {
      this.reslicer.SetBackgroundLevel(level);
      this.reslicer.SetBackgroundColor(level, level, level, level);
   }

   private void setTransform(vtkMatrix4x4 matrix) {
      // The same transform object is used later by computeSlabSpacing to measure how lengths along
      // the normal change.
      this.transform.SetInput(matrix);
      this.reslicer.SetResliceTransform(this.transform);
   }

   public final void applySlice(ImageSlice slice, double thickness) {
      Coordinate4D origin = slice.getTransform();
      BoundedPlane plane = slice.getPixelSpacing();
      Coordinate4D rowAxis = plane.getRowAxisCopy();
      Coordinate4D columnAxis = plane.getColumnAxisCopy();
      Coordinate4D normal = plane.getNormal();
      this.reslicer.SetResliceAxesOrigin(origin.getX(), origin.getY(), origin.getZ());
      // The output x axis follows the plane's row axis, y follows its column axis, and z follows
      // the normal.
      this.reslicer.SetResliceAxesDirectionCosines(rowAxis.getX(), rowAxis.getY(), rowAxis.getZ(), columnAxis.getX(), columnAxis.getY(), columnAxis.getZ(), normal.getX(), normal.getY(), normal.getZ());
      this.reslicer.SetOutputOrigin(0.0D, 0.0D, 0.0D);
      // Each setter changes only its own entries in the shared arrays: x and y come from the slice
      // here, and z comes from setThickness below.
      this.setSpacingFrom(slice);
      this.setExtentFrom(slice);
      double slabSpacing = this.computeSlabSpacing(origin, normal);
      this.setThickness(thickness, slabSpacing);
   }

   private void setExtentFrom(ImageSlice slice) {
      this.outputExtent[0] = 0;
      // Extent bounds are inclusive, so a 512-pixel-wide slice gives x from 0 to 511.
      this.outputExtent[1] = slice.getWidth() - 1;
      this.outputExtent[2] = 0;
      this.outputExtent[3] = slice.getHeight() - 1;
      this.reslicer.SetOutputExtent(this.outputExtent);
   }

   private void setSliceCount(int extraSlices) {
      // Extra slices sit evenly around the plane. For example, 2 extra gives z from -2 to 2, which
      // is five slices. With 0 extra, the output stays 2D.
      this.outputExtent[4] = -extraSlices;
      this.outputExtent[5] = extraSlices;
      this.reslicer.SetOutputExtent(this.outputExtent);
      this.reslicer.SetOutputDimensionality(extraSlices == 0 ? 2 : 3);
   }

   private void setSpacingFrom(ImageSlice slice) {
      this.outputSpacing[0] = slice.getXSpacing();
      this.outputSpacing[1] = slice.getYSpacing();
      this.reslicer.SetOutputSpacing(this.outputSpacing);
   }

   private void setSliceSpacing(double spacing) {
      this.outputSpacing[2] = spacing;
      this.reslicer.SetOutputSpacing(this.outputSpacing);
   }

   private double computeSlabSpacing(Coordinate4D point, Coordinate4D direction) {
      double[] transformed = this.transform.TransformVectorAtPoint(point.toArray(), direction.toArray());
      Coordinate4D transformedDirection = new Coordinate4D(transformed);
      // Ratio of the normal's length before and after the transform at the point. For example, a
      // unit normal that the transform stretches to length 2 gives a slab spacing of 0.5.
      return direction.length() / transformedDirection.length();
   }

   private void setThickness(double thickness, double slabSpacing) {
      // Half the thickness over the slab spacing, rounded, gives the slices added on each side.
      // For example, thickness 5 with slab spacing 1 gives round(2.5)=3, then a z spacing of 2.5/3
      // ≈ 0.833, so the slab spans ±2.5.
      int extraSlices = (int)Math.round(thickness / 2.0D / slabSpacing);
      // With no extra slices the z spacing is 1.0. A count that rounds below zero reaches
      // setShrinkSlices, which throws.
      double spacing = extraSlices <= 0 ? 1.0D : thickness / 2.0D / (double)extraSlices;
      this.setSliceSpacing(spacing);
      this.setShrinkSlices(extraSlices);
   }

   public final void setCubicInterpolation() {
      this.reslicer.SetInterpolationModeToCubic();
   }

   public final void setNearestInterpolation() {
      this.reslicer.SetInterpolationModeToNearestNeighbor();
      // Nearest-neighbour mode also resets the output to a single slice with no slab.
      this.setShrinkSlices(0);
   }

   public final void setShrinkSlices(int extraSlices) {
      if (extraSlices < 0) {
         throw new IllegalArgumentException(new StringBuffer().append("numExtraSlices must be positive -- was ").append(extraSlices).toString());
      } else {
         this.setSliceCount(extraSlices);
         // The z shrink factor equals the slab depth. For example, 2 extra slices give factor 5,
         // merging five resliced slices into one. The shift matches the extent's lower z bound of
         // -extraSlices.
         this.shrinker.SetShrinkFactors(1, 1, 1 + 2 * extraSlices);
         this.shrinker.SetShift(0, 0, -extraSlices);
      }
   }

   private int getExtraSlices() {
      int[] extent = this.reslicer.GetOutputExtent();
      // The extent runs from -n to n, so the depth is 2n and halving it gives n back. A 2D output
      // gives 0.
      int depth = extent[5] - extent[4];
      return depth / 2;
   }

   /**
    * These three methods pick how the shrink filter combines a slab's slices: mean, minimum or
    * maximum.
    */
   private void useMean() {
      this.shrinker.MeanOn();
   }

   private void useMinimum() {
      this.shrinker.MinimumOn();
   }

   private void useMaximum() {
      this.shrinker.MaximumOn();
   }

   public final void dump(PrintStream stream, int indent) {
      String indentSpaces = StringPad.getIndentSpaces(indent);
      stream.println(new StringBuffer().append(indentSpaces).append((Object)this).append(" identity hash: ").append(Integer.toHexString(System.identityHashCode((Object)this))).toString());
      stream.println(new StringBuffer().append(indentSpaces).append("Voxel-to-world transform: ").append(this.reslicer.GetResliceTransform().GetInverse().Print()).toString());
      stream.println(new StringBuffer().append(indentSpaces).append("World-to-voxel transform: ").append(this.reslicer.GetResliceTransform().Print()).toString());
      stream.println(this.reslicer.Print());
      stream.println(this.shrinker.Print());
      // getOutput updates the pipeline before its result is printed.
      stream.println(this.getOutput().Print());
   }
}
