/*
 * Wraps a date for a background task: when called, it asks LocalDatabaseAccess for new SOP
 * instance UIDs matching that date, passing 100000 as the second argument, and returns the result
 * unchanged as an Object.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Callable;

import java.util.Date;

public final class DateRangeCallable implements Callable
{
    private final LocalDatabaseAccess transactionHelper;
    private final Date date;
    private TaskManagerController owner;

    public DateRangeCallable( final TaskManagerController owner, final LocalDatabaseAccess transactionHelper, final Date date ) throws LocalDatabaseException
    {
        this.transactionHelper = transactionHelper;
        this.date = date;
    }

    public final Object call() throws Exception
    {
        return this.transactionHelper.findNewSopInstanceUids( this.date, 100000 );
    }
}
