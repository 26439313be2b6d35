package MelvaVo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a set of Objects and makes sure that they are removed if they are garbage collected
 * Note that two distinct objects that have the same hashcode/equals values are treated as the same object
 */
public final class WeakObjectRegistry
{
    /**
     * The map is synchronized because registry calls can come from several threads. A WeakHashMap
     * drops an entry once nothing else holds its token.
     */
    private final Map weakObjects = Collections.synchronizedMap(new WeakHashMap());

    public final Object register()
    {
        // Each token is a new plain Object, which uses identity equality, so tokens never collide.
        Object token = new Object();
        weakObjects.put(token, null);
        return token;
    }

    public final void release(Object token)
    {
        weakObjects.remove(token);
    }

    public final boolean isEmpty()
    {
        // Entries that the garbage collector has cleared are not counted, so this becomes true
        // once every token is released or collected.
        if (weakObjects.size() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
