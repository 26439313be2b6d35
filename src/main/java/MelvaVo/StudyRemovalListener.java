package MelvaVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class StudyRemovalListener implements DataCallback
{
    private final TaskManagerController owner;

    public StudyRemovalListener( final TaskManagerController owner )
    {
        this.owner = owner;
    }

    public final void onItem( final TaskProperty taskProperty )
    {
    }

    public final void onBatch( final List list )
    {
    }

    /**
     * Only the paired callback acts. Pending requests are cleared, then studies whose
     * progress record appears in the second list are removed through the iterator; the first
     * list is not read.
     */
    public final void onPair( final List list, final List list2 )
    {
        TaskManagerController.clearRequests( this.owner );
        final Set<String> set = new HashSet<String>( list2 );
        final Iterator<StudyInfoModel> iterator = TaskManagerController.getStudies( this.owner ).values().iterator();
        while ( iterator.hasNext() )
        {
            if ( set.contains( iterator.next().progressView.getResult() ) )
            {
                iterator.remove();
            }
        }
    }
}
