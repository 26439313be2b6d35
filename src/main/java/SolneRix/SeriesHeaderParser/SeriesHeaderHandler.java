package SolneRix.SeriesHeaderParser;

import SolneRix.XmlSeriesHeader;
import SolneRix.XmlSeriesHeaderKeys;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles SAX events from parsing a series header document.
 *
 */
public class SeriesHeaderHandler extends DefaultHandler implements XmlSeriesHeaderKeys
{
    /**
     * The tag path array has this many slots; deeper elements are only counted so that depth stays
     * balanced with endElement.
     */
    private static final int MAXIMUM_DEPTH = 10;
    /**
     * Depth 1 is the document root element; its children at depth 2 pick which node gets the
     * values.
     */
    private static final int ROOT_NODE_DEPTH = 2;

    private XmlSeriesHeader mSeriesHeader;       // series header object

    private SimpleTagNode mCurrentRootNode = null;      // reference to current root node
    private String[] mCurrentTagPath;           // tag path to current node
    private int mCurrentDepth;                  // depth of current node
    private boolean mIsLeafNode;                // whether current node is a leaf node
    private String mCurrentString = null;       // tag value
    private StringBuffer mCurrentBuffer = null; // used if tag value arrives in more than one chunk

    /**
     * Constructs handler to handle SAX events for a series header's parser.
     * @param aSeriesHeader a series header to be populated as the XML document is parsed
     */
    public SeriesHeaderHandler(XmlSeriesHeader aSeriesHeader) {
        mSeriesHeader = aSeriesHeader;
        mCurrentTagPath = new String[MAXIMUM_DEPTH];
        mCurrentDepth = 0;
        mIsLeafNode = false;
    }

    /**
     * Handles start of tag.  It adds tag to tag path.
     * @param aNamespaceURI URI of tag
     * @param aLocalName tag name
     * @param aQualifiedName tag qualified name
     * @param aAttrib tag attributes
     * @throws SAXException if something is wrong with the SAX parser
     */
    public void startElement(String aNamespaceURI, String aLocalName,
        String aQualifiedName, Attributes aAttrib) throws SAXException
    {
        mCurrentDepth++;
        // Depth is still increased for ignored elements so the matching endElement brings it back
        // down.
        if (mCurrentDepth > MAXIMUM_DEPTH) return;  // ignore document part below maximum depth

        mCurrentTagPath[mCurrentDepth - 1] = aQualifiedName;
        // Any element starting clears the flag set for its parent, since endElement resets it, so
        // only elements with no child elements deliver values.
        mIsLeafNode = true;
        // Both holders are cleared here, so text left over from an earlier element is never
        // carried into the next one.
        mCurrentBuffer = null;
        mCurrentString = null;

        if (mCurrentDepth == ROOT_NODE_DEPTH) setCurrentRootNode();
    }

    /**
     * Handles end tag.  It adds tag value to root node tag list.
     * @param aNamespaceURI URI of tag
     * @param aLocalName tag name
     * @param aQualifiedName tag qualified name
     * @throws SAXException if something is wrong with the SAX parser
     */
    public void endElement(String aNamespaceURI, String aLocalName,
        String aQualifiedName) throws SAXException
    {
        // A leaf with no text passes a null value, which nodes store as they get it.
        if (mIsLeafNode && mCurrentDepth <= MAXIMUM_DEPTH) {
            String value = mCurrentString;
            if (value == null && mCurrentBuffer != null) {
                value = mCurrentBuffer.toString();
            }
            processTagValue(value);
        }
        // Clearing the root node on leaving depth 2 drops values from unknown top level elements
        // until the next known one starts.
        if (mCurrentDepth == ROOT_NODE_DEPTH) mCurrentRootNode = null;
        mCurrentDepth--;
        mIsLeafNode = false;
    }

    /**
     * Handles character data.  This routine may be called multiple times for a single
     * character string.
     * @param aChars character array containing parsed character data
     * @param aStart starting character pointer
     * @param aCharacterCount total number of valid parsed characters in strings
     * @throws SAXException if something is wrong with the SAX parser
     */
    public void characters(char[] aChars, int aStart, int aCharacterCount) throws SAXException
    {
        if (mCurrentDepth > MAXIMUM_DEPTH) return;  // ignore document part below maximum depth

        // Most values arrive in a single chunk and are kept as a plain String; the buffer is made
        // only when a second chunk arrives.
        if (mCurrentBuffer == null && mCurrentString == null) {
            mCurrentString = new String(aChars, aStart, aCharacterCount);
        } else {
            if (mCurrentBuffer == null) {
                mCurrentBuffer = new StringBuffer(mCurrentString);
                mCurrentString = null;
            }
            mCurrentBuffer.append(aChars, aStart, aCharacterCount);
        }
    }

    /**
     * Extracts current root node name from tag path and sets current root node accordingly.
     */
    private void setCurrentRootNode() {
        String node = mCurrentTagPath[mCurrentDepth - 1];

        if (node.equals("IMAGE")) {
            // Each IMAGE element adds a new node, while the other root names reuse one node from
            // the series header.
            mCurrentRootNode = mSeriesHeader.addImageNode();            // series header contains multiple image nodes

        } else if (node.equals("SYROBEX")) {
            mCurrentRootNode = mSeriesHeader.getSyrobexNode();

        } else if (node.equals("PATIENT")) {
            mCurrentRootNode = mSeriesHeader.getPatientNode();

        } else if (node.equals("STUDY")) {
            mCurrentRootNode = mSeriesHeader.getStudyNode();

        } else if (node.equals("SERIES")) {
            mCurrentRootNode = mSeriesHeader.getSeriesNode();

        } else if (node.equals("ACQUISITION")) {
            mCurrentRootNode = mSeriesHeader.getAcquisitionNode();

        } else if (node.equals("COMMONIMAGE")) {
            mCurrentRootNode = mSeriesHeader.getCommonImageNode();
        }
    }

    /**
     * Values under root elements not named in setCurrentRootNode are dropped here.
     */
    private void processTagValue(String aValue) {
        if (mCurrentRootNode != null) {
            mCurrentRootNode.processTagValue(mCurrentTagPath, mCurrentDepth, aValue);
        }
    }
}
