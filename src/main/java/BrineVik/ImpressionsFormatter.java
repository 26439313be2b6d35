package BrineVik;

import StringUtilities.StringEscape;

/**
 * Static utility methods to format impressions as html.
 */
public class ImpressionsFormatter
{
	/**
	 * Separator to add between impressions.
	 */
	public static final String SEPARATOR = "<p>\n";
	
	/**
	 * Add html styles and html and body tags to a block of html body content
	 * @param body HTMl body content for the impressions table.
	 * @return HTML body content with the relevant HTML body and head tags and css styles for the impressions table.
	 */
	public static String addHtmlStyleAndBodyTags(String body)
	{
		StringBuffer result = new StringBuffer();
        result.append("<html>\n");
        result.append("<head>\n");
        result.append("<style type=\"text/css\">\n");
        result.append("<!--\n");
        result.append(" BODY {\n");
        result.append("  background-color: #C0C0C0;\n");
        result.append("  font-family: Verdana, Arial, Sans-Serif;\n");
        result.append(" }\n");
        result.append(" FORM, SELECT, OPTION, APPLET {\n");
        result.append("  font-family: Verdana, Arial, Sans-Serif;\n");
        result.append(" }\n");
        result.append(" A:link { color: #00305E; TEXT-DECORATION: none }\n");
        result.append(" A:visited { color: #00305E; TEXT-DECORATION: none }\n");
        result.append(" .impressionstable       { color:#000000; font-size:12pt; font-family:verdana,sans-serif,arial; }\n");
        result.append(" .impressionsheading     { background-color:#909090; font-weight:bold; }\n");
        result.append(" .impressionsdata        { background-color:#B0B0B0; }");
        result.append("-->\n");
        result.append("</style>\n");
        result.append("</head>\n");
        result.append("<body>\n");
        result.append(body);
        result.append("</body>");
        result.append("</html>");
        
        return result.toString();
	}
	
	/**
	 * Create the html block to show an impression.
	 * @param impressionHtml The text of the impression.
	 * @param lastName The last name of the editor.
	 * @param firstName The first name of the editor.
	 * @param userId The user id of the editor.
	 * @param date The date.
	 * @param from The radiologist name.
	 * @param phone The radiologist phone number.
	 * @param pager The radiologist pager number.
	 * @return Html block to show an impression.
	 */
	public static String impressionToHtml(String impressionHtml, 
										  String lastName,
			                              String firstName, 
			                              String userId, 
			                              String date, 
			                              String from, 
			                              String phone, 
			                              String pager)
	{
		// Escaping must come before the newline replacement, otherwise the inserted <br> tags
		// would be escaped too, e.g. "a<b\nc" becomes "a&lt;b<br>c".
		impressionHtml = StringEscape.escapeHtml(impressionHtml);
		impressionHtml = impressionHtml.replaceAll("\n", "<br>");
		
		StringBuffer result = new StringBuffer();
		result.append("<table class='impressionstable' border=0 cellSpacing=2 cellpadding=2 width=100%>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading' valign=top width=120>Impression Text</td>\n");
		result.append("<td class='impressionsdata'>" + impressionHtml + "</td>\n");
		result.append("</tr>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading'>Entered by</td>\n");
		// The name is escaped inside formatRealName, so it is not escaped again here.
		result.append("<td class='impressionsdata'>" + formatRealName(lastName, firstName, userId) + "</td>\n");
		result.append("</tr>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading'>On</td>\n");
		result.append("<td class='impressionsdata'>" + StringEscape.escapeHtml(date) + "</td>\n");
		result.append("</tr>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading'>From</td>\n");
		result.append("<td class='impressionsdata'>" + StringEscape.escapeHtml(from) + "</td>\n");
		result.append("</tr>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading'>Phone Number</td>\n");
		result.append("<td class='impressionsdata'>" + StringEscape.escapeHtml(phone) + "</td>\n");
		result.append("</tr>\n");
		result.append("<tr valign=top>\n");
		result.append("<td class='impressionsheading'>Pager Number</td>\n");
		result.append("<td class='impressionsdata'>" + StringEscape.escapeHtml(pager) + "</td>\n");
		result.append("</tr>\n");
		result.append("</table>\n");
		
		return result.toString();
	}
	
    /**
     * With both names given the result is "Last, First (id)", even when userId is null; with
     * either name missing only the escaped userId is shown, or "(unknown)" when it is null too.
     * Every part taken from the arguments is escaped as HTML.
     */
    static String formatRealName(String lastName, String firstName, String userId)
    {
        if (lastName != null && firstName != null)
        {
            return 
            	StringEscape.escapeHtml(lastName) + ", " + 
            	StringEscape.escapeHtml(firstName) + " (" +  
                StringEscape.escapeHtml(userId) + ")";
        }
        else if (userId == null)
        {
            return "(unknown)";
        }
        else
        {
            return StringEscape.escapeHtml(userId);
        }
    }	
}
