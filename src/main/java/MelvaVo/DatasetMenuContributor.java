/*
 * Builds one menu item per image of each dataset whose series header passes a predicate, labelled
 * with series number, image index, modality and description, and carrying a status icon.
 * addMenuItems walks the collection and hands each dataset to addItemsForDataset, then reports
 * whether any item shows an image already in the window's image grid. The icon depends on three
 * things: the window's showStatus setting, whether the image is loaded, and whether it is on
 * screen.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import com.syrobex.tools.lib.PredicateUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import org.apache.commons.collections.Predicate;

/**
 * Base implementation to avoid having to rewrite the Predicate unnecessarily.
 */
public abstract class DatasetMenuContributor implements MenuContributor {
  /**
   * Evaluated against each dataset's series header; the no-argument constructor supplies
   * PredicateUtils.TRUE.
   */
  private Predicate filter;

  public DatasetMenuContributor(Predicate filter) {
    this.filter = filter;
  }

  public DatasetMenuContributor() {
    this(PredicateUtils.TRUE);
  }

  /**
   * Runs the datasets through a filter and creates menu items for each one that passes.
   */
  public final boolean addMenuItems(ViewerWindow window, JMenu menu, Collection datasets) {
    boolean hasVisibleItems = false;

    Iterator i = datasets.iterator();
    while (i.hasNext()) {
      DicomSeries dataset = (DicomSeries)i.next();
      boolean visibility = addItemsForDataset(window, menu, dataset);
      // Combined with OR, so one on-screen image in any dataset makes the result true; an empty
      // collection yields false.
      hasVisibleItems = hasVisibleItems || visibility;
    }
    return hasVisibleItems;
  }

  /**
   * Adds menu items for each image in the series that matches current filter.
   */
  private boolean addItemsForDataset(ViewerWindow window, JMenu menu, DicomSeries dataset) {
    boolean hasVisibleItems = false;

    for (int k = 0; k < dataset.getImageCount(); k++) {
      SeriesHeader header = dataset.header;
      // The header is the same for every k, so a series that fails the filter gets no items for
      // any of its images.
      if (filter.evaluate(header) == false)
        continue; // filter out non-matching series
      DatasetSeries g = dataset.getImageAt(k);

      String text = "";
      // The suffix is added only for multi-image datasets: with 3 images, k=1 yields a label
      // starting "#<seriesNumber>-2 : ".
      if (dataset.getImageCount() > 1) {
        text = "-" + (k+1);
      }

      boolean enabled = false;
      boolean showStatus = window.settings.showStatus;
      // Loaded state counts only when status display is on; otherwise the icon ignores it.
      if (showStatus && g != null)
        enabled = g.isLoaded();

      // the eye icon marks series already shown in the image grid
      boolean highlight = isImageVisible(window, dataset, k);
      hasVisibleItems = hasVisibleItems || highlight;
      ImageIcon icon = getStatusIcon(showStatus, highlight, enabled);

      StringBuffer label = new StringBuffer();
      label.append("#").
        append(dataset.seriesNumber).
        append(text).append(" : ").
        append(dataset.header.getSeriesModality()).
        append(" : ").
        append(dataset.seriesDescription);

      DisplaySeriesAction action = new DisplaySeriesAction(window, dataset.seriesInstanceUid, k);
      menu.add(new ToolMenuItem("DISPLAY-DATASET", label.toString(), icon, 0, action));
    }
    return hasVisibleItems;
  }

  private static boolean isImageVisible(ViewerWindow window, DicomSeries dataset, int index) {
    ViewingArea layoutArea = window.imageGrid;
    if(layoutArea == null) return false;
    DatasetSeries image = dataset.getImageAt(index);
    // Images that are missing, empty or still loadable are never reported as on screen.
    if (image == null || image.isEmpty() || image.isLoadable())
      return false;
    return layoutArea.containsSeries(image);
  }

  public final ImageIcon getStatusIcon(boolean showStatus, boolean onScreen, boolean dataLoaded) {
    String selectedString = "viewed.png";
    String eyeString = "on-screen-eye.png";
    String dummyString = "null-16.png";

    ImageIcon selected = IconLoader.load(selectedString);
    ImageIcon eye = IconLoader.load(eyeString);
    ImageIcon dummy = IconLoader.load(dummyString);

    // Without status or loading, the eye marks on-screen images and a blank placeholder the rest;
    // a loaded image shown with status gets the viewed icon, with the eye drawn over it when on
    // screen.
    ImageIcon icon = onScreen ? eye : dummy;
    if (showStatus && dataLoaded)
      icon = onScreen ? overlayIcons(selected, eye) : selected;
    return icon;
  }

  private static ImageIcon overlayIcons(ImageIcon bottomIcon, ImageIcon topIcon) {
    Image bottom = bottomIcon.getImage();
    Image top = topIcon.getImage();

    // The canvas takes the bottom icon's size and the top icon is drawn at the origin, so a larger
    // top icon is clipped; the alpha channel lets the bottom icon show through.
    BufferedImage bufferedIcon = new BufferedImage(bottomIcon.getIconWidth(), bottomIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
    Graphics hiddenGraphics = bufferedIcon.getGraphics();
    hiddenGraphics.drawImage(bottom, 0, 0, null);
    hiddenGraphics.drawImage(top, 0, 0, null);

    return new ImageIcon(bufferedIcon);
  }

}
