/*
 * Builds a letter-size PDF of one patient's orders with iText: the current exam's order comes
 * first and, if print-all is on, every other order follows in date order, each on a fresh page.
 * Each order gets a Report section, optional Impressions and Clinical History sections parsed from
 * HTML, and an optional grid of key images on its own page. The inner page handler reacts to page
 * starts by drawing the header and a "Page N of" footer. Each order's total page count is written
 * into a shared template when the next order is selected or the document closes. Page-event
 * failures are stored and rethrown from export after open and after each later order.
 */
package DrariNix.Export;

import DrariNix.Util.OrderDateComparator;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.Patient;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Graphic;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportExporter {
  /**
   * Compared with a logo's DPI; a 300 DPI logo is scaled to 72/300*100 = 24 percent.
   */
  private static final float ITEXT_IMAGE_DPI_RENDERING = 72.0f;
  public static final SimpleDateFormat PRINTED_ON_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  private static final Font REPORT_SECTION_TITLE_FONT = FontFactory.getFont("unknown", 14, Font.BOLD | Font.UNDERLINE);
  private static Font DEFAULT_FONT = FontFactory.getFont("unknown");
  private static final int FOOTER_FONT_SIZE = 10;
  
  private Patient mPatient;
  /**
   * Looked up by the current exam id in export, so keyed by exam id.
   */
  private Map mOrders;
  /**
   * Keyed by PACS key in IHE mode and by accession otherwise; addHeader builds the same key.
   */
  private Map mOrderHeaders;
  private ReportImageProvider mReportImageProvider;
  private Date mExportDate;
  /**
   * Stays null if loading fails; addHeader then passes it on as null.
   */
  private Image mLogo = null;
  private BaseFont mFooterFont = null;
  private String mCurrentExamId;
  private boolean mIheMode;
  
  private boolean mPrintAll = true;
  private boolean mIncludeKeyImages = true;
  private boolean mIncludeImpressions = true;
  private boolean mIncludeHistory = true;
  
  private final ExportConfiguration mExportConfiguration;
  
  /**
   * The logo and footer font are loaded here, once, and reused for every export call.
   */
  public ReportExporter(Patient patient, Map orders, Map orderHeaders, ReportImageProvider imageProvider, String currentExamId, boolean iheMode, ExportConfiguration exportConfiguration) {
    mPatient = patient;
    mOrders = orders;
    mOrderHeaders = orderHeaders;
    mCurrentExamId = currentExamId;
    mReportImageProvider = imageProvider;
    mIheMode = iheMode;
    mExportConfiguration = exportConfiguration;
    initHeaderLogo();
    initFooterFont();
  }
  

  private void initHeaderLogo() {
    try {
      mLogo = Image.getInstance(mReportImageProvider.getPrintableLogoUrl());
      if (mLogo != null) {     
        scaleLogoAccordingToDPI();
      }
    } catch (Exception e) {
      String error = new StringBuffer().append("Could not retrive printable logo from URL: [").append(mReportImageProvider.getPrintableLogoUrl()).append(
        "]. No logo will be included on exported reports.").toString();
      DebugManager.getDefault().printError(error);
    }
  }
  
  private void scaleLogoAccordingToDPI() {
    DebugManager.getDefault().printTrace(new StringBuffer().append("Logo resolution = ").append(mLogo.width()).append(" x ").append(mLogo.height()).toString());
    DebugManager.getDefault().printTrace(new StringBuffer().append("Logo DPI = ").append(mLogo.getDpiX()).append(" x ").append(mLogo.getDpiY()).toString());
    
    // Only logos denser than 72 DPI on both axes are shrunk; lower-DPI logos keep their size.
    if (mLogo.getDpiX() > ITEXT_IMAGE_DPI_RENDERING && mLogo.getDpiY() > ITEXT_IMAGE_DPI_RENDERING) {
      float scaleX = ITEXT_IMAGE_DPI_RENDERING / mLogo.getDpiX() * 100f;
      float scaleY = ITEXT_IMAGE_DPI_RENDERING / mLogo.getDpiY() * 100f;
      DebugManager.getDefault().printTrace(new StringBuffer().append("Scaling logo by (").append(scaleX).append("%, ").append(scaleY).append("%) to fit DPI").toString());
      if (scaleX > 0 && scaleY > 0) {
        mLogo.scalePercent(scaleX, scaleY);
      }
    }
  }
  
  private void initFooterFont() {
    try {
      mFooterFont = BaseFont.createFont(FontFactory.HELVETICA, BaseFont.CP1252, false);
    } catch (Exception e) {
      DebugManager.getDefault().printException("Could not initialize footer font. Reports will be exported with no footer!", e);
    }
  }
  
  /*
   * 72 points per inch
   */
  private float inchesToPoints(float inches) {
    // Example: a 1.5 inch margin gives 108 points.
    return inches * 72;
  }
  
  public void setPrintAll(boolean b) {
    mPrintAll = b;
  }
  
  public void setIncludeKeyImages(boolean b) {
    mIncludeKeyImages = b;
  }
  
  public void setIncludeImpressions(boolean b) {
    mIncludeImpressions = b;
  }
  
  public void setIncludeHistory(boolean b) {
    mIncludeHistory = b;
  }
  
  public void export(File file) throws IOException, DocumentException {
    // Stamps the footer with the current time.
    export(file, new Date());
  }
  
  public void export(File file, Date date) throws IOException, DocumentException {
    DebugManager.getDefault().printTrace(new StringBuffer().append("Exporting report to ").append(file.getAbsolutePath()).toString());
    mExportDate = date;
    // Margins come from the configuration in inches and are converted to points.
    Document document = new Document(PageSize.LETTER, inchesToPoints(mExportConfiguration.getLeftMargin()), inchesToPoints(mExportConfiguration.getRightMargin()), inchesToPoints(mExportConfiguration.getTopMargin()), inchesToPoints(mExportConfiguration.getBottomMargin()));
    PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
    
    ReportPageHandler pageHandler = new ReportPageHandler();
    pdfWriter.setPageEvent(pageHandler);
    
    Order currentExamOrder = (Order)mOrders.get(mCurrentExamId);
    // Set before open so the first page's events draw this order's header and footer.
    pageHandler.setCurrentOrder(currentExamOrder);
    
    document.open();
    // Surfaces any header failure from the first page's start event.
    pageHandler.checkForException();
    addReport(document, currentExamOrder); // report for current exam
    if (mPrintAll) { // additional reports for all other exams
      List sortedOrders = new ArrayList(mOrders.values());
      // Sorted on a copy of the map values so the map itself is not reordered.
      Collections.sort(sortedOrders, new OrderDateComparator(mIheMode, false, mOrderHeaders));
      for (Iterator i = sortedOrders.iterator(); i.hasNext();) {
        Order order = (Order)i.next();
        // Skipped by identity because it was already printed first.
        if (order == currentExamOrder)
          continue;
        // Selecting the order before newPage closes the previous order's page total and restarts
        // the count, so the new page is numbered 1.
        pageHandler.setCurrentOrder(order);
        document.newPage();
        addReport(document, order);
        pageHandler.checkForException();
      }
    }
    
    document.close();
  }
  
  private void addReport(Document document, Order order) throws IOException, DocumentException {
    // One worker parses all three HTML sections into the document in order.
    HTMLWorker htmlWorker = new HTMLWorker(document);
    
    // Only this first title is not preceded by a blank line, since it starts the page.
    addReportSectionTitle(document, "Report", false);
    String report = null;
    // Blank text is replaced with a placeholder sentence, which is still run through the HTML
    // fixer before parsing.
    if (StringCheck.isStringBlank(order.getReport())) {
      report = HtmlWorkerFixer.fixHtml("There is no report for this order.");
    } else {
      report = HtmlWorkerFixer.fixHtml(order.getReport());
    }
    htmlWorker.parse(new StringReader(report));
    
    if (mIncludeImpressions) {
      addReportSectionTitle(document, "Impressions", true);
      String impression = null;
      if (StringCheck.isStringBlank(order.getImpression())) {
        impression = HtmlWorkerFixer.fixHtml("There are no impressions for this order.");
      } else {
        impression = HtmlWorkerFixer.fixHtml(order.getImpression());
      }
      htmlWorker.parse(new StringReader(impression));
    }
    
    if (mIncludeHistory) {
      addReportSectionTitle(document, "Clinical History", true);
      String history = null;
      if (StringCheck.isStringBlank(order.getHistory())) {
        history = HtmlWorkerFixer.fixHtml("There is no clinical history for this order.");
      } else {
        history = HtmlWorkerFixer.fixHtml(order.getHistory());
      }
      htmlWorker.parse(new StringReader(history));
    }
    
    // Key images follow the text sections on a page of their own.
    addKeyImages(document, order.getAccession());
  }

  private void addReportSectionTitle(Document document, String title, boolean newLine) throws DocumentException {
    if (newLine) {
      document.add(new Paragraph("\n", DEFAULT_FONT));
    }
    document.add(new Paragraph(title, REPORT_SECTION_TITLE_FONT));
  }  
  
  private void addKeyImages(Document document, String accession) throws IOException, DocumentException {
    int numKeyImages = mReportImageProvider.getKeyImageCount(accession);
    
    // The count is asked for even when key images are turned off.
    if (!mIncludeKeyImages || numKeyImages == 0) {
      return;
    }

    document.newPage();
    
    // Example: 5 images give 3 for numColumns and 2 for numRows.
    int numColumns = (int)Math.ceil(Math.sqrt(numKeyImages));
    int numRows = (int)Math.ceil((double)numKeyImages / (double)numColumns);
    
    float usableHeight = document.top() - 120;
    float usableWidth = document.getPageSize().width() - 36;
    
    // Width is split across numRows cells and height across numColumns cells, each with 6pt gaps
    // between neighbours.
    usableWidth -= (numRows - 1) * 6; // 6pt spacing between images
    usableHeight -= (numColumns - 1) * 6;
    // With one-inch margins the top is 720, so height is 720 - 120 - 12 - 72 = 516, giving 172pt
    // cells for 3 slots.
    usableHeight -= document.bottom();

    // On a 612pt page: 612 - 36 - 6 = 570, so two slots give 285pt cells.
    float cellWidth = usableWidth / (float)numRows;
    float cellHeight = usableHeight / (float)numColumns;

    // render at 300 DPI
    int renderingWidth = (int)(cellWidth / 72f * 300f);
    // A 285 x 172 point cell asks the provider for 1187 x 716 pixels, truncated from 1187.5 and
    // 716.7.
    int renderingHeight = (int)(cellHeight / 72f * 300f);

    // The first image is fetched only to measure its scaled width; every image is then offset by
    // the same amount inside its cell.
    Image mirror = Image.getInstance(mReportImageProvider.getKeyImage(accession, 0, renderingWidth, renderingHeight), null);
    mirror.scaleToFit(cellWidth, cellHeight);

    float halfRowSpace = (cellWidth - mirror.scaledWidth()) / 2;

    // Starts 18pt in, half of the 36pt taken off the width.
    float x = 18;
    float y = document.top() - 120;
    for (int i = 0; i < numKeyImages; i++) {
      Image keyImage = Image.getInstance(mReportImageProvider.getKeyImage(accession, i, renderingWidth, renderingHeight), null);
      keyImage.setAlignment(Image.MIDDLE);
      keyImage.scaleToFit(cellWidth, cellHeight);
      // Positions are absolute, so the image's top edge sits at y.
      keyImage.setAbsolutePosition(x + halfRowSpace, y - keyImage.scaledHeight());
      document.add(keyImage);

      x += cellWidth + 6;
      // Example with 285pt cells: x goes from 18 to 309 and then to 600, which passes 570 and
      // wraps to a new row.
      if (x > usableWidth) {
        x = 18;
        // The row drops by the height of the image that ended it.
        y -= keyImage.scaledHeight() + 6;
      }
    }    
  }
  
  private void addHeader(Document document, Order order) throws DocumentException {
    // Must match the key used to fill mOrderHeaders, or no header fields are found.
    String key = mIheMode ? order.getPacsKey() : order.getAccession();
    OrderHeader orderHeader = (OrderHeader) mOrderHeaders.get(key);
    HeaderRenderer headerRenderer = new HeaderRenderer(mExportConfiguration);
    Element logoAndTitle = headerRenderer.getLogoAndTitle(mExportConfiguration.includeLogo() ? mLogo : null);
    document.add(logoAndTitle);
    Element fieldsTable = headerRenderer.getFields(orderHeader, mPatient);
    document.add(fieldsTable);
    if(mExportConfiguration.includeLineSeparator()) {
      document.add(createParagraph(5));
      document.add(createHorizontalLine());
    }
    // The 8pt spacer is added with or without the separator line.
    document.add(createParagraph(8));
  }
  
  private static Element createParagraph(float spacingAfter) {
    Paragraph par = new Paragraph();
    par.setSpacingAfter(spacingAfter);
    return par;
  }
  
  private static Element createHorizontalLine() {
    Graphic line = new Graphic();
    // A 1pt black line spanning the full width.
    line.setHorizontalLine(1f, 100f, Color.black);
    return line;
  }
  
  private void addFooter(PdfWriter pdfWriter, Document document, Date reportDate, PdfTemplate pageTotalTemplate, int pageNumber) {
    // The total is left off here because it is not known until the order ends; the template placed
    // after this text shows it.
    String footer = new StringBuffer().append("Report exported on ").append(PRINTED_ON_DATE_FORMAT.format(reportDate)).append(" -- Page ").append(pageNumber).append(" of ").toString();
    float footerWidth = mFooterFont.getWidthPoint(footer, FOOTER_FONT_SIZE);
    // Centering measures only the text before the total, at the 10pt footer size.
    float footerX = (document.getPageSize().width() - footerWidth) / 2f;
    PdfContentByte directContent = pdfWriter.getDirectContent();
    
    // The footer baseline sits the footer margin, converted to points, above the page bottom.
    float footerY = inchesToPoints(mExportConfiguration.getFooterMargin());
    
    directContent.beginText();
    directContent.setFontAndSize(mFooterFont, FOOTER_FONT_SIZE);
    directContent.setTextMatrix(footerX, footerY);
    directContent.showText(footer);
    directContent.endText();
    directContent.addTemplate(pageTotalTemplate, footerX + footerWidth, footerY);
  }
  
  private class ReportPageHandler extends PdfPageEventHelper {
    /**
     * Each order restarts its own page count and gets its own total template, so page numbers are
     * per order.
     */
    private Order mCurrentOrder = null;
    private int mCurrentOrderPageNumber = 1;
    private PdfTemplate mReportPageTotalTemplate = null;
    private DocumentException mDocumentException = null;
    
    public void setCurrentOrder(Order order) {
      // With the counter one past the last started page, this writes the finished order's page
      // count. Before the first page there is no template, so nothing is written.
      completeReportPageTotalTemplate(mCurrentOrderPageNumber - 1);
      mCurrentOrder = order;
    }
    
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
      try {
        if (shouldAddHeader(writer)) {
          addHeader(document, mCurrentOrder);
        }
        if (mReportPageTotalTemplate == null) {
          // Created lazily on the first page of each order and reused as a placeholder on all of
          // that order's pages.
          mReportPageTotalTemplate = writer.getDirectContent().createTemplate(50f, 50f);
        }
        // The counter advances only after being printed, so after k pages it reads k + 1.
        addFooter(writer, document, mExportDate, mReportPageTotalTemplate, mCurrentOrderPageNumber++);
      } catch (DocumentException e) {
        mDocumentException = e;
      }
    }
    
    private boolean shouldAddHeader(PdfWriter writer) {
      if(!mExportConfiguration.includeHeader()) {
        return false;
      }
      // The page number here counts the whole PDF, so later orders get a header only when
      // repeatHeader is set.
      if(writer.getPageNumber() == 1) {
        return true;
      }
      return mExportConfiguration.repeatHeader();
    }
    
    @Override
    public void onCloseDocument(PdfWriter pdfWriter, Document document) {
      // Subtracts 2 rather than the 1 used in setCurrentOrder; with the counter at 5 the template
      // shows 3.
      completeReportPageTotalTemplate(mCurrentOrderPageNumber - 2);
    }
    
    private void completeReportPageTotalTemplate(int totalPages) {
      if (mReportPageTotalTemplate == null || mFooterFont == null)
        return;
      
      mReportPageTotalTemplate.beginText();
      mReportPageTotalTemplate.setFontAndSize(mFooterFont, FOOTER_FONT_SIZE);
      // Every page that already placed this template shows the same number.
      mReportPageTotalTemplate.showText(String.valueOf(totalPages));
      mReportPageTotalTemplate.endText();
      
      // Clearing the template and counter makes the next order start a fresh template at page 1.
      mReportPageTotalTemplate = null;
      mCurrentOrderPageNumber = 1;
    }
    
    public void checkForException() throws DocumentException {
      if (mDocumentException != null) {
        throw mDocumentException;
      }
    }
  }
  
}
