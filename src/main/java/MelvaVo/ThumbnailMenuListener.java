package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Handles a study chosen from the thumbnail menu. Each listener is tied to one study.
 */
public final
class ThumbnailMenuListener extends ViewerAction2
{
    private ViewerWindow viewerContext;
    private StudyKey study;

    public ThumbnailMenuListener( final ViewerWindow viewerContext,
                                  final StudyKey study
                                  )
    {
        this.viewerContext = viewerContext;
        this.study = study;

    }

    public final void handleAction( final ActionEvent event )
    {
        final String command = event.getActionCommand();

        // Other commands sent to this listener are ignored.
        if( command.equals( "SELECT-THUMBNAIL-STUDY" ) == false ) return;

        DebugLog.trace( "User selected " + this.study + " from thumbnail menu" );

        selectStudy( this.study );

    }

    private void selectStudy( final StudyKey study )
    {
        // We chose a study from the menu. Don't change the current study
        // if it's the same study.

        StudyState studyState = this.viewerContext.studyState;

        // Reselecting the current study skips the refresh. studyState.study must not be null.
        if( studyState.study.equals( study ) ) return;

        studyState.study = study;

        studyState.refresh();

    } // end of selectStudy()

} // end of ThumbnailMenuListener class
