package FileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files below a directory.
 */
public class ListFiles
{
    /** Every plain file below the directory, at any depth. */
    public static List getAllFiles(final File dir)
    {
        final List files = new ArrayList();
        final File[] children = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, and that yields an
        // empty list.
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].isDirectory())
                {
                    // Subdirectories are walked recursively, and the directories themselves are
                    // never added.
                    files.addAll(getAllFiles(children[i]));
                }
                else
                {
                    files.add(children[i]);
                }
            }
        }
        return files;
    }
}
