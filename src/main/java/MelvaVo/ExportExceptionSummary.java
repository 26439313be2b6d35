/*
 * Builds one exception from a list of export errors. The static summarize runs twice before the
 * object exists, first with forUser false and then with it true, and the two texts go to the
 * superclass. After that, the list is copied and its first entry, when a Throwable, becomes the
 * cause.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the errors of one export into a single exception whose user message lists them, one
 * a line.
 */
public class ExportExceptionSummary extends UserMessageException
{
    private final List errors;

    public ExportExceptionSummary(List errors)
    {
        super(summarize(errors, false), summarize(errors, true));
        // A copy is held, so later changes to the caller's list do not reach getErrors.
        this.errors = new ArrayList(errors);
        // Only the first entry is tested, and an empty list leaves the cause unset.
        if (!errors.isEmpty() && errors.get(0) instanceof Throwable)
        {
            initCause((Throwable) errors.get(0));
        }
    }

    public final List getErrors()
    {
        return errors;
    }

    private static String summarize(List errors, boolean forUser)
    {
        StringBuffer text = new StringBuffer();
        // Two errors give "2 errors occurred while exporting:" followed by one line each; an empty
        // list gives "0 errors occurred while exporting:" with no lines.
        text.append(errors.size() == 1 ? "1 error" : errors.size() + " errors").append(" occurred while exporting:");
        for (Iterator it = errors.iterator(); it.hasNext();)
        {
            Object error = it.next();
            String line;
            if (forUser && error instanceof UserMessageException)
            {
                line = ((UserMessageException) error).getUserMessage();
            }
            else if (error instanceof Throwable)
            {
                line = ((Throwable) error).getMessage();
            }
            else
            {
                line = String.valueOf(error);
            }
            // An error recorded without a message of its own shows its cause instead.
            if ((line == null || line.length() == 0) && error instanceof Throwable && ((Throwable) error).getCause() != null)
            {
                line = String.valueOf(((Throwable) error).getCause().getMessage());
            }
            // A null message is appended as the text "null".
            text.append('\n').append(line);
        }
        return text.toString();
    }
}
