/*
 * Keeps the image list of an ImageStack in step with a reslice header: a LockHolder on the
 * header's change notifier reports changes, and each synchronized accessor checks it through
 * refreshIfChanged and rebuilds before delegating to the superclass.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of a reslice series: its images in slice order, rebuilt whenever the reslice header
 * reports a change (new slice count after a new orientation).
 */
public final class LockedImageStack extends ImageStack
{
    private final ResliceSeriesHeader header;
    private final LockHolder changes;

    public LockedImageStack(ResliceSeriesHeader header)
    {
        this.header = header;
        this.changes = new LockHolder(header.changeNotifier);
        refresh();
    }

    private void refresh()
    {
        changes.acquire();
        List ids = new ArrayList();
        // Ids run from 0 to the count minus one; a header with 3 images gives ids 0, 1 and 2, and
        // one with none an empty stack.
        for (int i = 0; i < header.getNumberOfImages(); i++) {
            ids.add(new ImageId(i));
        }
        setImages(ids);
    }

    private void refreshIfChanged()
    {
        if (changes.isLocked()) {
            refresh();
        }
    }

    public final synchronized int size()
    {
        refreshIfChanged();
        return super.size();
    }

    public final synchronized ImageId getImage(StackPosition position)
    {
        refreshIfChanged();
        return super.getImage(position);
    }

    public final synchronized StackPosition getPosition(ImageId image)
    {
        refreshIfChanged();
        return super.getPosition(image);
    }

    public final synchronized List getImages()
    {
        refreshIfChanged();
        return super.getImages();
    }
}
