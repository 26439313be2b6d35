/*
 * Carries a set of image numbers as a message. On the wire it is a 4-byte count followed by one
 * 4-byte int per image. write emits the images in the set's ascending order, read adds them to the
 * current set, and getLength reports the same size. getCode ties the class to its MessageFactory
 * code.
 */
package SolneRix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

// Used to request that a group of images be active
public class ActiveImageRequestMessage extends Message {

    protected ActiveImageSet mActiveImages;
  
    public ActiveImageRequestMessage() {
        mActiveImages = new ActiveImageSet();
    }
    
    public ActiveImageRequestMessage(ActiveImageSet activeImages) {
        // Copies the caller's set instead of sharing it, so later changes to either set do not
        // affect the other.
        mActiveImages = new ActiveImageSet(activeImages);
    }
    
    public void setActiveImages(ActiveImageSet activeImages) {
        mActiveImages.clear();
        mActiveImages.addAll(activeImages);
    }

    public ActiveImageSet getActiveImages() { return mActiveImages; }

    /**
     * Entries are added without clearing first, so reading into a non-empty message merges them
     * with what is already there.
     */
    public void read(DataInputStream s) throws IOException,
                                               SolneRixException {
        int numberOfImages = s.readInt();
        for (int i = 0; i < numberOfImages; i++) {
            Integer imageNumber = new Integer(s.readInt());
            mActiveImages.add(imageNumber);
        }
    }

    public void write(DataOutputStream s) throws IOException,
                                                 SolneRixException {
        s.writeInt(mActiveImages.size());
        for (Iterator it = mActiveImages.iterator(); it.hasNext(); ) {
            int activeImage = ((Integer)it.next()).intValue();
            s.writeInt(activeImage);
        }
    }

    public int getLength() {
        // Count word plus one int per image; for example, three images give 4 + 4*3 = 16 bytes.
        return 4 + 4*mActiveImages.size();
    }

    public int getCode() {
        return MessageFactory.ACTIVE_IMAGE_REQUEST_MESSAGE_CODE;
    }

    public String toString() {
        return mActiveImages.toString();
    }
  
 }
