/*
 * Base for messages tied to one image, holding an image index that starts at 0 and that subclasses
 * read and write as an int.
 */
package SolneRix;

public abstract class ImageMessage extends Message
{
    private int mImageIndex;

    protected ImageMessage()
    {
        mImageIndex = 0;
    }

    protected ImageMessage( int imageIndex )
    {
        mImageIndex = 0;
        setImageIndex( imageIndex );
    }

    public void setImageIndex( int imageIndex )
    {
        mImageIndex = imageIndex;
    }

    public int getImageIndex()
    {
        return mImageIndex;
    }
}
