package DrariNix.Export;

import java.util.regex.Pattern;

/**
 * Prepares report HTML, written for the viewer's HTML panes, for iText's HTMLWorker: that parser
 * prints the text of head, title, style and script elements as body text, and fails the whole
 * export on an image it cannot load, so these are taken out.
 */
public class HtmlWorkerFixer
{
	/**
	 * The backreference makes the element close on the same tag name. The \b keeps <header> from
	 * matching as <head>. An element with no closing tag is left in.
	 */
	private static final Pattern NON_BODY_ELEMENTS = Pattern.compile(
		"<(head|title|style|script)\\b[^>]*>.*?</\\1\\s*>",
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL
	);

	private static final Pattern IMAGES = Pattern.compile(
		"<img\\b[^>]*>",
		Pattern.CASE_INSENSITIVE
	);

	private HtmlWorkerFixer()
	{
	}

	/**
	 * @param html report, impression or history text (HTML or plain text)
	 * @return the text with the parts HTMLWorker cannot render removed; "" for null
	 */
	public static String fixHtml(String html)
	{
		if (html == null)
		{
			return "";
		}
		// Whole elements are removed first, so an img inside a script goes out with it.
		String fixed = NON_BODY_ELEMENTS.matcher(html).replaceAll("");
		return IMAGES.matcher(fixed).replaceAll("");
	}
}
