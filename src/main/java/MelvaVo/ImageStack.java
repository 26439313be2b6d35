package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores a matching list of series and images, together with their stack positions.
 *  
 */
public class ImageStack {
	/**
	 * images holds stack order; positions maps each image to its index in images, and both must be
	 * kept in step.
	 */
	private List images = new ArrayList();

	private final Map positions = new HashMap();

	/**
	 * Sets the list to be the new content of this instance ; will throw an
	 * exception, however, if the items in the list are repeated (the UIDs
	 * of the series and images should be unique).
	 * 
	 * @param theseImages    A list of objects of type {@link ImageId}.
	 */
	public synchronized void setImages( final List theseImages ) {
		images = new ArrayList( theseImages );
		positions.clear();

		for( int f = 0; f < images.size(); f++ ) {
			final ImageId id = (ImageId)images.get( f );

			// put returns the old value, so non-null means the same image appeared twice; the
			// stack is emptied before throwing.
			if( positions.put( id, new StackPosition( f ) ) != null ) {
				clear();
				throw new IllegalArgumentException( "List contains duplicate image " + id
						+ " at stack position " + f );
			}
		}
	}

	/**
	 * Adds the image to the end of the stack.
	 * 
	 * @param image    The image.
	 */
	public synchronized void push( final ImageId image ) {
		if( contains( image ) ) {
			throw new IllegalArgumentException( "ImageStack already contains image " + image );
		}
		images.add( image );
		// The new image sits at the last index, for example index 3 after adding a fourth image.
		positions.put( image, new StackPosition( images.size() - 1 ) );
	}

	/**
	 * Returns "images in stack".
	 * 
	 * @return    The stack size.
	 */
	public synchronized int size() {
		return images.size();
	}

	/**
	 * Convenience method which tells you if the given {@link StackPosition}
	 * is within the bounds of this stack.
	 * 
	 * @param pos    The position.
	 * @return       True if the position is in the stack.
	 */
	public synchronized boolean isValidPosition( final StackPosition pos ) {
		final int idx = pos.value;
		// Valid indices run from 0 to size minus 1.
		return idx < 0 || idx >= images.size() ? false : true;
	}

	/**
	 * Returns true if the image is in the stack.
	 * 
	 * @param image    The image.
	 * @return         True if the image is in stack.
	 */
	public synchronized boolean contains( final ImageId image ) {
		return positions.containsKey( image );
	}

	/**
	 * Return the image at a certain position.  
	 * 
	 * @param pos    The position, in this stack.
	 * @return       The image.
	 */
	public synchronized ImageId getImage( final StackPosition pos ) {
		if( !isValidPosition( pos ) ) {
			throw new IllegalArgumentException( "ImageStackPosition not part of stack: " + pos );
		}
		return (ImageId)images.get( pos.value );
	}

	/**
	 * Returns the position of the given image.
	 * 
	 * @param image    The image whose position we want.
	 * @return         An invalid position if the image is not in the stack.
	 */
	public synchronized StackPosition getPosition( final ImageId image ) {
		final StackPosition p = (StackPosition)positions.get( image );
		// Missing images get position -1, which isValidPosition rejects.
		return p != null ? p : new StackPosition( -1 );
	}

	/**
	 * Returns all images in the stack.
	 * 
	 * @return A list of images.
	 */
	public synchronized List getImages() {
		return new ArrayList( images );
	}

	/**
	 * Swaps the order of two positions in the stack.
	 * 
	 * @param src	  The first position.
	 * @param dst     The second position.
	 */
	public synchronized void swapPositions( final StackPosition src, final StackPosition dst ) {

		if( !isValidPosition( src ) ) {
			throw new IllegalArgumentException( "Source is not in stack: " + src );
		}
		if( !isValidPosition( dst ) ) {
			throw new IllegalArgumentException( "Target is not in stack: " + dst );
		}

		final int srcF = src.value;
		final int dstF = dst.value;
		final ImageId se1 = (ImageId)images.get( srcF );
		final ImageId se2 = (ImageId)images.get( dstF );
		images.set( srcF, se2 );
		images.set( dstF, se1 );
		// Positions are stored as the passed objects, so callers should not change them
		// afterwards.
		positions.put( se1, dst );
		positions.put( se2, src );
	}

	/**
	 * Moves an image to a different position in the stack.  Affects only 
	 * the images between the start and end points, and also the image 
	 * at the end.
	 *
	 * @param from  current position of the image to move.
	 * @param dest  desired new position of the image.
	 */
	public synchronized void movePosition( final StackPosition from, final StackPosition dest ) {

		if( !isValidPosition( from ) ) {
			throw new IllegalArgumentException( "Source is not in stack: " + from );
		}
		if( !isValidPosition( dest ) ) {
			throw new IllegalArgumentException( "Target is not in stack: " + dest );
		}

		StackPosition imgSrc = new StackPosition( from );
		StackPosition imgDest;

		// Steps one place toward the target; moving 1 to 4 swaps 1/2, 2/3 and 3/4, shifting images
		// 2 to 4 down by one.
		final int d = from.value < dest.value ? 1 : -1;

		while( !imgSrc.equals( dest ) ) {

			imgDest = imgSrc.offsetBy( d );

			swapPositions( imgSrc, imgDest );

			imgSrc = imgDest;
		}
	}

	/**
	 * Removes a position from a stack.
	 * 
	 * @param position	The position.
	 */
	public synchronized void removeAt( final StackPosition position ) {

		if( !isValidPosition( position ) ) {
			throw new IllegalArgumentException( "Position is not in stack " + position );
		}
		final List oldImages = getImages();
		// Removing by index; every later image then gets a new position when rebuilt.
		oldImages.remove( position.value );
		setImages( oldImages );
	}

	/**
	 * Removes an image from a stack.
	 * 
	 * @param image	The image.
	 */
	public synchronized void remove( final ImageId image ) {

		if( !contains( image ) ) {
			throw new IllegalArgumentException( "Image is not in stack " + image );
		}
		final List oldImages = getImages();
		// Removes the image by equality, then rebuilds all positions.
		oldImages.remove( image );
		setImages( oldImages );
	}

	/**
	 * Sets the stack to be empty.
	 */
	public synchronized void clear() {
		images.clear();
		positions.clear();
	}

}
