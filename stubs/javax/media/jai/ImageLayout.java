/*
 * Stand-in for javax.media.jai.ImageLayout (Java Advanced Imaging), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). It carries the colour model an image is made with.
 */
package javax.media.jai;

import java.awt.image.ColorModel;

public class ImageLayout {
    private ColorModel colorModel;

    public ImageLayout() {
    }

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }
}
