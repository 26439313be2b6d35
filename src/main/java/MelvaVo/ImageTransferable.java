/*
 * Offers an image view for drag-and-drop or clipboard transfer in three flavors: the view object
 * itself, a rendered image, and a list holding one exported image file. The image is painted fresh
 * on each request. The file is written once into a temporary directory of its own and then reused.
 * A failed write is stored and rethrown on later requests, so a broken export is not retried.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageTransferable implements Transferable
{
    private ImageView view;
    /**
     * First IOException from exportToFile; once set, getFiles rethrows it instead of trying again.
     */
    private IOException writeError;
    /**
     * Cached result of the first successful export; null until then.
     */
    private File exportFile;
    
    public ImageTransferable(final ImageView view) {
        this.view = view;
    }
    
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        final DataFlavor imageViewFlavor = ImageViewDataFlavors.createImageViewFlavor(this.view);
        return new DataFlavor[] { imageViewFlavor, DataFlavor.imageFlavor, DataFlavor.javaFileListFlavor };
    }
    
    @Override
    public final boolean isDataFlavorSupported(final DataFlavor dataFlavor) {
        // Checks membership against a freshly built flavor list using DataFlavor.equals, so the
        // answer always matches what getTransferDataFlavors currently returns.
        final DataFlavor[] transferDataFlavors = this.getTransferDataFlavors();
        for (int i = 0; i < transferDataFlavors.length; ++i) {
            if (transferDataFlavors[i].equals(dataFlavor)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final Object getTransferData(final DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
        if (dataFlavor.equals(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR)) {
            return this.view;
        }
        if (dataFlavor.equals(DataFlavor.imageFlavor)) {
            return this.createImage();
        }
        if (dataFlavor.equals(DataFlavor.javaFileListFlavor)) {
            return this.getFiles();
        }
        throw new UnsupportedFlavorException(dataFlavor);
    }
    
    private Image createImage() {
        // Sized to the view's current width and height; BufferedImage throws
        // IllegalArgumentException if either is zero or negative.
        final BufferedImage image = new BufferedImage(this.view.getWidth(), this.view.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        final Graphics graphics = image.createGraphics();
        this.view.paintComponent(graphics);
        // The graphics context is released only after painting has finished.
        graphics.dispose();
        return image;
    }
    
    private List getFiles() throws IOException {
        // Rethrowing the stored failure keeps repeated flavor requests from writing to disk again.
        if (this.writeError != null) {
            throw this.writeError;
        }
        if (this.exportFile == null) {
            try {
                this.exportFile = this.exportToFile();
            }
            catch (IOException writeError) {
                this.writeError = writeError;
                throw this.writeError;
            }
        }
        // A new list is built on each call, holding the one cached file.
        final ArrayList<File> list = new ArrayList<File>();
        list.add(this.exportFile);
        return list;
    }
    
    private File exportToFile() throws IOException {
        // The directory name includes this instance's identity hash, so each transferable writes
        // into its own directory. createImageFiles is asked for one file named after the view's
        // default screenshot name.
        final File[] imageFiles = ScreenshotUtil.createImageFiles(TempDirectoryManager.createTempDirectory("ImageViewTransfer", new StringBuffer().append("").append(System.identityHashCode(this)).toString()), ScreenshotUtil.getDefaultFileName(this.view), 1);
        final File file = imageFiles[0];
        // A file already at the chosen path is treated as an error, not overwritten.
        if (file.exists()) {
            throw new IOException(new StringBuffer().append("Can't export, file is in the way: ").append(file).toString());
        }
        ScreenshotUtil.saveScreenshot(this.view, file);
        // A file that is missing or has zero length after saving counts as a failed write.
        if (file.exists() && file.length() != 0L) {
            return file;
        }
        throw new IOException(new StringBuffer().append("Could not write out file. File is read only, disk is full or other error. ").append(file).toString());
    }
}
