/*
 * Holds a display shutter: the shapes in use (rectangular, circular, polygonal), a grey
 * presentation value and the geometry for each shape, and moves it to and from a DicomObject.
 * createDisplayShutter reads element 352 for shape names, 1377 for the presentation value and
 * elements 353 to 359 for geometry, filling the object through the set*Shutter methods.
 * writeToDicom writes it back through the has*Shutter checks and the edge getters. A shape counts
 * only when it is both named in the shape list and has its geometry set, so the list and the
 * geometry are filled separately.
 */
package SolneRix;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DisplayShutter
{
    // Shapes
    public static final String RECTANGULAR = "RECTANGULAR";
    public static final String CIRCULAR = "CIRCULAR";
    public static final String POLYGONAL = "POLYGONAL";
    
    // Type of shutter (can have multiple)
    private final List mShutterShapes;
    
    // Acts as greyscale value for display
    private Integer mPresentationValue;

    // Shutter shape data
    // Assuming:-
    // mRectangularShutter.x is the left VERTICAL shutter edge
    // mRectangularShutter.y is the upper HORIZONTAL shutter edge
    // mRectangularShutter.right is the right VERTICAL shutter edge
    // mRectangularShutter.bottom is the lower HORIZONTAL shutter edge
    private Rectangle mRectangularShutter;
    
    /**
     * A null centre means no circle geometry has been set; the radius only has meaning once the
     * centre is non-null.
     */
    private Point mCircleCentre;
    private int mCircleRadius;
    
    /**
     * Flat list of vertex values as read from element 359; hasPolygonalShutter treats it as usable
     * only with an even count of at least two entries.
     */
    private List mPolygonalShutterVertices;
    
    /**
     * A null presentation value is kept and later skipped by writeToDicom; no geometry is set
     * here, so every has*Shutter check is false until a set*Shutter call.
     */
    public DisplayShutter( Collection shutterShapes, Integer presentationValue )
    {
        // Ensure shutter shapes are copied to a new internal list
        mShutterShapes = new ArrayList( shutterShapes );
        mPresentationValue = presentationValue;
    }
    
    /**
     * The Rectangle and Point are duplicated, so edits to either shutter's geometry do not reach
     * the other, while the shape and vertex lists are new lists holding the same element objects.
     */
    public DisplayShutter( DisplayShutter displayShutter )
    {
        this( displayShutter.getShutterShapes(),
              displayShutter.getPresentationValue() );
        
        if( displayShutter.mRectangularShutter != null )
        {
            mRectangularShutter = new Rectangle( displayShutter.mRectangularShutter );
        }
        
        // The radius is copied only along with a centre; without one it stays 0.
        if( displayShutter.mCircleCentre != null )
        {
            mCircleCentre = new Point( displayShutter.mCircleCentre );
            mCircleRadius = displayShutter.mCircleRadius;
        }
        
        if( displayShutter.mPolygonalShutterVertices != null )
        {
            mPolygonalShutterVertices = new ArrayList( displayShutter.mPolygonalShutterVertices );
        }
    }
    
    // Set presentation value (greyscale colour for shutter exclusion zone)
    public void setPresentationValue( int presentationValue )
    {
        // Takes an int, so once set the value cannot be cleared back to null through this method.
        mPresentationValue = new Integer( presentationValue );
    }

    public void setRectangularShutter( int left,
                                       int right,
                                       int top,
                                       int bottom )
    {
        // Width and height come from absolute differences while the origin stays at left and top;
        // e.g. left 10, right 110, top 20, bottom 220 gives Rectangle(10, 20, 100, 200), whose
        // edges read back as 10, 110, 20 and 220.
        int width = Math.abs( right - left );
        int height = Math.abs( bottom - top );
        
        mRectangularShutter = new Rectangle( left,
                                             top,
                                             width,
                                             height );
    }
    
    public void setCircularShutter( int circleCentreX, int circleCentreY, int circleRadius )
    {
        mCircleCentre = new Point( circleCentreX, circleCentreY );
        mCircleRadius = circleRadius;
    }
    
    public void setPolygonalShutter( List polygonalShutterVertices )
    {
        // Later changes to the caller's list are not seen here; the count is not checked until
        // hasPolygonalShutter.
        mPolygonalShutterVertices = new ArrayList( polygonalShutterVertices );
    }

    /**
     * Returns the stored Point itself, so changing its coordinates changes this shutter; null
     * until setCircularShutter is called.
     */
    public Point getCircleCentre()
    {
        return( mCircleCentre );
    }
    
    public int getCircleRadius()
    {
        return( mCircleRadius );
    }
    
    /**
     * Always returns a new list, empty when no vertices were set, so callers can change it without
     * affecting the shutter.
     */
    public List getPolygonalShutterVertices()
    {
        if( mPolygonalShutterVertices == null )
        {
            return( new ArrayList() );
        }
        return( new ArrayList( mPolygonalShutterVertices ) );
    }
    
    public Integer getPresentationValue()
    {
        return( mPresentationValue );
    }
    
    /**
     * Returns the stored Rectangle itself, or null when none was set.
     */
    public Rectangle getRectangularShutter()
    {
        return( mRectangularShutter );
    }
    
    public List getShutterShapes()
    {
        // Copy list to ensure read-only
        return( new ArrayList( mShutterShapes ) );
    }
    
    /**
     * The four edge getters need a rectangle to be set, since mRectangularShutter is dereferenced
     * without a null check; the right and lower edges are derived as x + width and y + height.
     */
    public int getLeftVerticalEdge()
    {
        return( (int)mRectangularShutter.getX() );
    }
    
    public int getRightVerticalEdge()
    {
        return( (int)mRectangularShutter.getMaxX() );
    }
    
    public int getUpperHorizontalEdge()
    {
        return( (int)mRectangularShutter.getY() );
    }
    
    public int getLowerHorizontalEdge()
    {
        return( (int)mRectangularShutter.getMaxY() );
    }
    
    /**
     * Needs both the RECTANGULAR name in the shape list and a rectangle; either one alone gives
     * false, and writeToDicom then skips the shape.
     */
    public boolean hasRectangularShutter()
    {
        return( mShutterShapes.contains( DisplayShutter.RECTANGULAR ) &&
                mRectangularShutter != null );
    }
    
    public boolean hasCircularShutter()
    {
        return( mShutterShapes.contains( DisplayShutter.CIRCULAR ) &&
                mCircleCentre != null );
    }

    /**
     * Besides the POLYGONAL name, the vertex list must hold an even number of at least two values:
     * 2 or 6 entries pass, 0 or 5 fail.
     */
    public boolean hasPolygonalShutter()
    {
        return( mShutterShapes.contains( DisplayShutter.POLYGONAL ) &&
                mPolygonalShutterVertices != null &&
                mPolygonalShutterVertices.size() > 1 &&
                mPolygonalShutterVertices.size() % 2 == 0 );
    }
    
    /**
     * Returns null when element 352 has no values, so callers must handle a missing shutter.
     * Geometry is set only when all of its elements are present, so a shape may be listed with no
     * geometry and then report false from its has* method.
     */
    public static DisplayShutter createDisplayShutter( DicomObject dicomObject )
    {
        int shutterShapesCount = dicomObject.getSize( 352 );
        if( shutterShapesCount <= 0 )
        {
            return( null );  // no display shutter
        }
        
        List shutterShapes = new ArrayList( shutterShapesCount );
        for( int i = 0; i < shutterShapesCount; i++ )
        {
            shutterShapes.add( dicomObject.get( 352, i ) );
        }
        Integer presentationValue = (Integer)dicomObject.get( 1377 );
        DisplayShutter displayShutter = new DisplayShutter( shutterShapes, presentationValue );
        
        Integer left = (Integer)dicomObject.get( 353 );
        Integer right = (Integer)dicomObject.get( 354 );
        Integer top = (Integer)dicomObject.get( 355 );
        Integer bottom = (Integer)dicomObject.get( 356 );
        // All four edges must be present; the Integers are unboxed into the int parameters of
        // setRectangularShutter.
        if( left != null &&
            right != null &&
            top != null &&
            bottom != null )
        {
            displayShutter.setRectangularShutter( left, right, top, bottom );
        }
        
        // Element 357 must hold exactly two values, read as centre Y at index 0 and then centre X
        // at index 1.
        if( dicomObject.getSize( 357 ) == 2 )
        {
            Integer centreY = (Integer)dicomObject.get( 357, 0 );
            Integer centreX = (Integer)dicomObject.get( 357, 1 );
            Integer radius = (Integer)dicomObject.get( 358 );
            if( centreX != null &&
                centreY != null &&
                radius != null )
            {
                displayShutter.setCircularShutter( centreX, centreY, radius );
            }
        }
        
        // Every value of element 359 is copied in order; whether the count is usable is checked
        // later by hasPolygonalShutter.
        int numOfShutterCoords = dicomObject.getSize( 359 );
        if( numOfShutterCoords > 0 )
        {
            List shutterCoords = new ArrayList( numOfShutterCoords );
            for( int i = 0; i < numOfShutterCoords; i++ )
            {
                shutterCoords.add( dicomObject.get( 359, i ) );
            }
            displayShutter.setPolygonalShutter( shutterCoords );
        }
        
        return( displayShutter );
    }
    
    /**
     * Writes only shapes whose has* check passes. Shape names go to element 352 at consecutive
     * indexes in the fixed order rectangular, circular, polygonal: a shutter with only a circle
     * and a polygon writes CIRCULAR at 0 and POLYGONAL at 1. A DicomException from set stops the
     * write partway.
     */
    public void writeToDicom( DicomObject dicomObject ) throws DicomException
    {
        int index = 0;
        
        if( hasRectangularShutter() )
        {
            dicomObject.set( 352, DisplayShutter.RECTANGULAR, index++ );
            dicomObject.set( 353, new Integer( getLeftVerticalEdge() ) );
            dicomObject.set( 354, new Integer( getRightVerticalEdge() ) );
            dicomObject.set( 355, new Integer( getUpperHorizontalEdge() ) );
            dicomObject.set( 356, new Integer( getLowerHorizontalEdge() ) );
        }
        
        if( hasCircularShutter() )
        {
            dicomObject.set( 352, DisplayShutter.CIRCULAR, index++ );
            // Y goes to index 0 and X to index 1, the order createDisplayShutter reads.
            dicomObject.set( 357, new Integer( this.getCircleCentre().y ), 0 );
            dicomObject.set( 357, new Integer( this.getCircleCentre().x ), 1 );
            dicomObject.set( 358, new Integer( this.getCircleRadius() ) );
        }
        
        if( hasPolygonalShutter() )
        {
            dicomObject.set( 352, DisplayShutter.POLYGONAL, index++ );
            // Vertex i goes to index i of element 359, which keeps the order in which the vertices
            // were read or set.
            for( int i = 0; i < mPolygonalShutterVertices.size(); i++ )
            {
                Object vertex = mPolygonalShutterVertices.get( i );
                dicomObject.set( 359, vertex, i );
            }
        }
        
        
        // With no presentation value, element 1377 is not set.
        if( mPresentationValue != null )
        {
            dicomObject.set( 1377, mPresentationValue );
        }
    }
}
