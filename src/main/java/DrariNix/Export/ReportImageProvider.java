package DrariNix.Export;

import java.awt.Image;
import java.net.URL;

/**
 * Supplies the images an exported report holds: the logo printed in its header and the key
 * images of each order, found by accession number.
 */
public interface ReportImageProvider
{
	/**
	 * @return where the logo printed in the report header is loaded from
	 */
	public URL getPrintableLogoUrl();

	/**
	 * @return how many key images the study with this accession number has
	 */
	public int getKeyImageCount(String accessionNumber);

	/**
	 * Renders one key image of the study with this accession number to the given size.
	 */
	public Image getKeyImage(String accessionNumber, int keyImageIndex, int width, int height);
}
