/*
 * Collects display-shutter tags into a shape list, two coordinate lists and depth-4 simple tags,
 * then builds a DisplayShutter from them on request. processTagValue runs once per leaf value
 * while parsing, and getImageShutter reads the gathered state afterwards. Each shape named in the
 * SHAPE list enables one setter, and any absent or non-numeric number surfaces as
 * J2cMissingValueException.
 */
package SolneRix.SeriesHeaderParser;

import SolneRix.DisplayShutter;
import SolneRix.J2cMissingValueException;
import SolneRix.XmlSeriesHeader;

import java.util.Vector;

public class DisplayShutterNode extends SimpleTagNode
{
    /**
     * Collects every SHAPE item value; getImageShutter returns null while this list is still null.
     */
    private ListNode mShapeNode = new ListNode("SHAPE");
    private ListNode mCircleCentre = new ListNode("COORD");
    /**
     * Both coordinate lists take COORD items, so only the parent tag checked in processTagValue
     * keeps centre and vertices apart.
     */
    private ListNode mPolygonalVertices = new ListNode("COORD");
    
    public DisplayShutterNode()
    {
        // Simple tags such as edges, radius and presentation value are saved only at depth 4.
        super(4);
    }

    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue)
    {
        String tag = aTagPath[aCurrentDepth - 1];
        String parent = aTagPath[aCurrentDepth - 2];

        switch (aCurrentDepth) {
            case 4:
                saveSimpleTag(aTagPath, aCurrentDepth, aValue);
                break;
            // Depth-5 values go to a list chosen by their parent tag; a COORD under
            // CENTEROFCIRCULARSHUTTER, for example, is appended to mCircleCentre, and values under
            // any other parent are dropped.
            case 5:
                if (parent.equals("SHAPE")) {
                    mShapeNode.processTagValue(aTagPath, aCurrentDepth, aValue);
                } else if (parent.equals("CENTEROFCIRCULARSHUTTER")) {
                    mCircleCentre.processTagValue(aTagPath, aCurrentDepth, aValue);
                } else if (parent.equals("VERTICESOFPOLYGONALSHUTTER")) {
                    mPolygonalVertices.processTagValue(aTagPath, aCurrentDepth, aValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a shutter constructed from data in this node.
     * @return shutter constructed from data in this node or null if this node does not contain any
     * shutter data
     * @throws J2cMissingValueException if shutter parameters cannot be parsed
     */
    DisplayShutter getImageShutter() throws J2cMissingValueException {
        // node must contain at least one shape
        if (mShapeNode.getItems() == null) return null;

        DisplayShutter shutter;
        try {
            shutter = new DisplayShutter(mShapeNode.getItems(), getPresentationValue());
        } catch (NumberFormatException x) {
            throw new J2cMissingValueException("Could not parse shutter presentation value" + x.toString());
        }

        // Each setter checks the shapes already held by the shutter, so they can only run after it
        // is constructed.
        setRectangularShutter(shutter);
        setCircularShutter(shutter);
        setPolygonalShutter(shutter);

        return shutter;
    }

    private Integer getPresentationValue() {
        String v = getSimpleTag("PRESENTATIONVALUE");
        // A non-numeric PRESENTATIONVALUE throws NumberFormatException here, which getImageShutter
        // turns into J2cMissingValueException.
        return v == null ? null : new Integer(v);
    }

    private void setRectangularShutter(DisplayShutter aShutter) throws J2cMissingValueException {
        if (!aShutter.getShutterShapes().contains("RECTANGULAR")) return;
        try {
            // Integer.parseInt throws NumberFormatException for a missing edge tag as well as a
            // non-numeric one, so both cases become J2cMissingValueException.
            aShutter.setRectangularShutter(
                    Integer.parseInt(getSimpleTag("LEFTVERTICALEDGE")), Integer.parseInt(getSimpleTag("RIGHTVERTICALEDGE")),
                    Integer.parseInt(getSimpleTag("UPPERHORIZONTALEDGE")), Integer.parseInt(getSimpleTag("LOWERHORIZONTALEDGE")));
        } catch (NumberFormatException x) {
            throw new J2cMissingValueException("Could not parse rectangular shutter parameters" + x.toString());
        }
    }

    private void setCircularShutter(DisplayShutter aShutter) throws J2cMissingValueException {
        if (!aShutter.getShutterShapes().contains("CIRCULAR")) return;

        try {
            Vector centre = mCircleCentre.getItems();
            // A centre with one or three COORD values is rejected here; with COORD values 10 then
            // 20, the call below receives 20, 10 and the radius.
            if (centre == null || centre.size() != 2) throw new J2cMissingValueException("Could not parse circular centre");

            // the second coordinate is passed first
            int firstCoordinate = Integer.parseInt((String) centre.get(0));
            aShutter.setCircularShutter(
                    Integer.parseInt((String) centre.get(1)),
                    firstCoordinate,
                    Integer.parseInt(getSimpleTag("RADIUSOFCIRCULARSHUTTER")));

        } catch (NumberFormatException x) {
            throw new J2cMissingValueException("Could not parse circular shutter parameters" + x.toString());
        }
    }

    private void setPolygonalShutter(DisplayShutter aShutter) throws J2cMissingValueException {
        if (!aShutter.getShutterShapes().contains("POLYGONAL")) return;
        // Vertices are passed in document order for conversion by XmlSeriesHeader.getIntVector.
        aShutter.setPolygonalShutter(XmlSeriesHeader.getIntVector(mPolygonalVertices.getItems()));
    }
}
