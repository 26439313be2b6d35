package GartaTro;

/**
 * The ReportViewer root element of a RIS report document.
 */
public interface ReportViewerRoot
    extends javax.xml.bind.Element, GartaTro.ReportViewer
{
}
