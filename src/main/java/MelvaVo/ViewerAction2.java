package MelvaVo;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.event.ActionEvent;

/**
 * Base for event handlers that report any uncaught exception instead of
 * letting it escape.
 */
public abstract class ViewerAction2 implements CommandHandler{

    public abstract void handleEvent(final ActionEvent e) throws ServiceException;
    public void onDetach(){}

    public final void handleSafely(final ActionEvent e){
        try{
            this.handleEvent(e);
        }catch(Throwable ex){
            ExceptionReporter.reportException(e,
                    "Uncaught exception in event handler", ex);
        }
    }
}
