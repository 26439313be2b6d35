package DrariNix.Export;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gives the printable logo that the PACS web server keeps for exported reports, and no key
 * images; subclasses that know the displayed study add its key images.
 */
public class PrintableLogoImageProvider implements ReportImageProvider
{
	/**
	 * Path of the printable logo on the PACS web server.
	 */
	public static final String PRINTABLE_LOGO_PATH = "/images/printable_logo.jpg";

	private final URL mServerUrl;

	public PrintableLogoImageProvider(URL serverUrl)
	{
		mServerUrl = serverUrl;
	}

	public URL getPrintableLogoUrl()
	{
		// Null when no server is known or its URL cannot take the path; ReportExporter then
		// exports without a logo.
		if (mServerUrl == null)
		{
			return null;
		}
		try
		{
			// The path is absolute, so it replaces any path of the server URL. A base with path
			// /pacs/ keeps its scheme, host and port and gets the path /images/printable_logo.jpg.
			return new URL(mServerUrl, PRINTABLE_LOGO_PATH);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	/**
	 * This provider has no key images, so getKeyImage below throws for every index.
	 */
	public int getKeyImageCount(String accessionNumber)
	{
		return 0;
	}

	public Image getKeyImage(String accessionNumber, int keyImageIndex, int width, int height)
	{
		throw new IllegalArgumentException("No key images for accession number " + accessionNumber);
	}
}
