package MelvaVo;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Base for event handlers that report any uncaught exception instead of
 * letting it escape.
 */
public abstract class ViewerAction2 implements CommandHandler, ActionListener{

    /**
     * Subclasses override one of handleEvent, handleAction, actionPerformed, onAction or
     * onActionEvent; each hands on to the next until an overridden one is reached; one that
     * overrides none does nothing.
     */
    public void handleEvent(final ActionEvent e) throws ServiceException{
        this.handleAction(e);
    }
    private boolean dispatching;
    public void handleAction(final ActionEvent e){
        if(!dispatching){
            dispatching=true;
            try{
                this.actionPerformed(e);
            }finally{
                dispatching=false;
            }
        }
    }
    public void actionPerformed(final ActionEvent e){
        this.onAction(e);
    }
    public void onAction(final ActionEvent e){
        this.onActionEvent(e);
    }
    public void onActionEvent(final ActionEvent e){
        this.handleSafely(e);
    }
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
