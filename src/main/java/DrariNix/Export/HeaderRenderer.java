package DrariNix.Export;

import DrariNix.Export.ExportConfiguration.HeaderColumnType;
import DrariNix.Export.ExportConfiguration.HeaderFieldType;

import GartaTro.OrderHeader;
import GartaTro.Patient;

import StringUtilities.StringCheck;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays out the header of each exported report page: the logo beside the report title, then the
 * prominent field and the two columns of header fields that the export configuration names.
 */
public class HeaderRenderer
{
	private static final Font TITLE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD);
	private static final Font PROMINENT_FONT = FontFactory.getFont(FontFactory.HELVETICA, 13, Font.BOLD);
	private static final Font LABEL_FONT = FontFactory.getFont(FontFactory.HELVETICA, 9, Font.BOLD);
	private static final Font VALUE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL);

	private final ExportConfiguration mExportConfiguration;
	private final Map mHeaderFields;

	public HeaderRenderer(ExportConfiguration exportConfiguration)
	{
		mExportConfiguration = exportConfiguration;
		mHeaderFields = HeaderField.getAllHeaderFields();
		// Labels set in the configuration replace the fields' default labels.
		Map labels = exportConfiguration.getHeaderFieldLabels();
		for (Iterator i = labels.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			// Configured labels whose key names no header field are ignored.
			HeaderField field = (HeaderField) mHeaderFields.get(entry.getKey());
			if (field != null)
			{
				field.setLabel((String) entry.getValue());
			}
		}
	}

	/**
	 * @param logo the logo to show left of the title, or null for none
	 * @return a full-width table holding the logo and the configured report title
	 */
	public Element getLogoAndTitle(Image logo)
	{
		// One column without a logo and two with one, so the title cell is always the last cell of
		// the row.
		PdfPTable table = new PdfPTable(logo == null ? 1 : 2);
		table.setWidthPercentage(100f);
		if (logo != null)
		{
			// With fit set to false, the logo keeps its own size instead of being scaled to the
			// cell.
			PdfPCell logoCell = new PdfPCell(logo, false);
			logoCell.setBorder(Rectangle.NO_BORDER);
			logoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(logoCell);
		}
		String title = mExportConfiguration.getReportTitle();
		// A null title still gets an empty cell, so the table always has its row.
		PdfPCell titleCell = new PdfPCell(new Phrase(title == null ? "" : title, TITLE_FONT));
		titleCell.setBorder(Rectangle.NO_BORDER);
		// With no logo the title is centred on the full width; beside a logo it goes to the right
		// edge.
		titleCell.setHorizontalAlignment(logo == null ? Element.ALIGN_CENTER : Element.ALIGN_RIGHT);
		titleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(titleCell);
		return table;
	}

	/**
	 * @return a table with the prominent field's value across the top, then the fields of the
	 * first and second column side by side, each as "label: value"
	 */
	public Element getFields(OrderHeader orderHeader, Patient patient)
	{
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100f);

		HeaderField prominent = (HeaderField) mHeaderFields.get(mExportConfiguration.getProminentHeaderField());
		// If the configured prominent type has no matching field, or none is configured, this top
		// row is left out.
		if (prominent != null)
		{
			PdfPCell cell = new PdfPCell(new Phrase(valueOf(prominent, orderHeader, patient), PROMINENT_FONT));
			// The cell spans both columns, so the label and value pairs below start on a fresh
			// row.
			cell.setColspan(2);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingBottom(4f);
			table.addCell(cell);
		}

		List first = mExportConfiguration.getHeaderFields(HeaderColumnType.FIRST_COLUMN);
		List second = mExportConfiguration.getHeaderFields(HeaderColumnType.SECOND_COLUMN);
		// The longer column sets the row count. For example, 3 fields in the first column and 1 in
		// the second give 3 rows, and the last two have an empty right cell.
		int rows = Math.max(first.size(), second.size());
		for (int row = 0; row < rows; row++)
		{
			table.addCell(fieldCell(first, row, orderHeader, patient));
			table.addCell(fieldCell(second, row, orderHeader, patient));
		}
		return table;
	}

	/**
	 * Builds the cell for one row of a column. Past the end of the list, or for a type with no
	 * field, an empty cell still fills the slot so the other column stays in place.
	 */
	private PdfPCell fieldCell(List fieldTypes, int row, OrderHeader orderHeader, Patient patient)
	{
		Phrase phrase = new Phrase();
		HeaderField field = (row < fieldTypes.size())
			? (HeaderField) mHeaderFields.get((HeaderFieldType) fieldTypes.get(row))
			: null;
		if (field != null)
		{
			phrase.add(new Chunk(field.getLabel() + ": ", LABEL_FONT));
			phrase.add(new Chunk(valueOf(field, orderHeader, patient), VALUE_FONT));
		}
		PdfPCell cell = new PdfPCell(phrase);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	private static String valueOf(HeaderField field, OrderHeader orderHeader, Patient patient)
	{
		String value = field.getValue(orderHeader, patient);
		// Values that StringCheck counts as empty are shown as an empty string.
		return StringCheck.isStringEmpty(value) ? "" : value;
	}
}
