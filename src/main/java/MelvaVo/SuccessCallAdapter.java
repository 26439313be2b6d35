/*
 * On success, passes the task result to TaskManagerController.applyResults for its owner. The
 * result must be a List, or the cast throws ClassCastException.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;

public final class SuccessCallAdapter extends CallAdapter
{
    private final TaskManagerController owner;

    public SuccessCallAdapter( final TaskManagerController owner )
    {
        super();
        this.owner = owner;
    }

    public final void handleSuccess( final Object o )
    {
        TaskManagerController.applyResults( this.owner, (List)o );
    }
}
