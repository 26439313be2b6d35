/*
 * Immutable pair of an Annotation and a HandleType, exposed both as public final fields and
 * through getters.
 */
package MelvaVo;

public class ServicePair
{
    public final Annotation leftItem;
    public final HandleType rightItem;

    public ServicePair(Annotation leftItem, HandleType rightItem)
    {
        // Null checks run only when assertions are enabled.
        assert leftItem != null && rightItem != null;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public final Annotation getLeftItem()
    {
        return leftItem;
    }

    public final HandleType getRightItem()
    {
        return rightItem;
    }
}
