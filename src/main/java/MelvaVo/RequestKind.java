package MelvaVo;

/**
 * A kind of request shown in the queue manager, such as sending series: the text that describes
 * the destination or source ("Send to") and the action ("Send"). Requests are equal when both
 * texts are.
 */
public final class RequestKind
{
    public final String title;
    public final String action;

    public RequestKind(String title, String action)
    {
        this.title = title;
        this.action = action;
    }

    /** The title, shown as the request's description. */
    public final String getDescription()
    {
        return title;
    }

    public final String getAction()
    {
        return action;
    }

    public final boolean equals(Object other)
    {
        if (!(other instanceof RequestKind)) {
            return false;
        }
        RequestKind that = (RequestKind) other;
        // Both texts must be non-null: equals and hashCode call methods on them.
        return title.equals(that.title) && action.equals(that.action);
    }

    public final int hashCode()
    {
        // Uses the same two fields as equals, so equal kinds hash alike.
        return title.hashCode() * 31 + action.hashCode();
    }

    public final String toString()
    {
        return action + " (" + title + ")";
    }
}
