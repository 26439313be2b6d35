package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * A branch of the preferences dialog's tree: a name and, in order, the panels (FormPanel leaves)
 * and branches below it.
 */
public final class PreferenceNode
{
    public final String name;
    /**
     * Holds only FormPanel and PreferenceNode objects, in insertion order; the tree walks below
     * cast anything that is not a FormPanel to PreferenceNode.
     */
    private final List children = new ArrayList();

    public PreferenceNode(String name)
    {
        this.name = name;
    }

    /**
     * A child already present (by equals) is ignored, so adding twice keeps one entry at its first
     * position.
     */
    public final void addChild(PreferenceNode child)
    {
        if (!children.contains(child))
        {
            children.add(child);
        }
    }

    public final void addPane(FormPanel panel)
    {
        if (!children.contains(panel))
        {
            children.add(panel);
        }
    }

    public final Object childAt(int index)
    {
        return children.get(index);
    }

    public final int childCount()
    {
        return children.size();
    }

    /**
     * Gives -1 for an object that is not a direct child.
     */
    public final int indexOfChild(Object child)
    {
        return children.indexOf(child);
    }

    public final Enumeration childElements()
    {
        // Enumerates a copy, so children added while it is in use do not disturb it.
        return Collections.enumeration(new ArrayList(children));
    }

    /**
     * True when a panel below this node has been shown (initialized) and so may hold changes.
     */
    public final boolean hasModifiedPane()
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Object child = it.next();
            // Recurses into branches, so one shown panel anywhere in the subtree makes the whole
            // node true.
            if (child instanceof FormPanel ? ((FormPanel) child).initialized : ((PreferenceNode) child).hasModifiedPane())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Each shown panel writes its values into the settings (FormPanel.onCleanup).
     */
    public final void saveAll()
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Object child = it.next();
            if (child instanceof FormPanel)
            {
                FormPanel panel = (FormPanel) child;
                // Panels never shown are skipped, so their settings are left untouched.
                if (panel.initialized)
                {
                    panel.onCleanup();
                }
            }
            else
            {
                ((PreferenceNode) child).saveAll();
            }
        }
    }

    /**
     * Empties every panel and marks it as not shown, so each is built again from the settings
     * when next shown.
     */
    public final void resetAll()
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Object child = it.next();
            if (child instanceof FormPanel)
            {
                FormPanel panel = (FormPanel) child;
                panel.removeAll();
                // Resets the layout row so the rebuilt panel places its first field at the top
                // again.
                panel.row = 0;
                panel.initialized = false;
            }
            else
            {
                ((PreferenceNode) child).resetAll();
            }
        }
    }

    public String toString()
    {
        return name;
    }
}
