/*
 * Turns any value into HTML text for display. Text that already holds a simple tag passes through
 * unchanged. Plain text is escaped inside a pre block. Text made only of tags or whitespace
 * becomes "".
 */
package com.syrobex.tools.lib.html;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HtmlUtils {
	/**
	 * Matches only tags without attributes, such as <b> or </p>, so "<a href=x>" on its own does
	 * not count as HTML.
	 */
	private static final Pattern IS_HTML_REGEXP = Pattern.compile("</?[a-zA-Z]+>");
	private static final Pattern HTML_TAG_REGEXP = Pattern.compile("</?[a-zA-Z][^>]*>");

	/**
	 * Wraps plain text in a preformatted HTML page; HTML input is returned as is.
	 */
	public static String toHtml(Object value)
	{
		if (value == null)
		 return "";
		
		final String text = value.toString();
	 	if (StringUtils.isBlank(text))
		 return "";
		 
		// Checked before isHtml, so "<p></p>" yields "" instead of being passed through.
		if (isEmptyHtml(text))
		 return "";
		 
		if (isHtml(text))
		 return text;
		 
		final StringBuffer htmlStr = new StringBuffer("");
		htmlStr.append("<html><head></head><body>")
		 .append("<pre>").append(StringEscapeUtils.escapeHtml(text)).append("</pre>")
		 .append("</body>").append("</html>");
		 
		return htmlStr.toString();
	}

	private static boolean isHtml(final String text)
	{
		return IS_HTML_REGEXP.matcher(text).find();
	}
	
	public static boolean isEmptyHtml(final String text)
	{
		return StringUtils.isBlank(HTML_TAG_REGEXP.matcher(text).replaceAll(""));
	}
}
