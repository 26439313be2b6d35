package MelvaVo;

import java.io.File;

/**
 * Base of the file filter sources of a monitored directory: a file is accepted and included when
 * the filter that the subclass makes accepts its name in its folder.
 */
public abstract class DiskSpaceWatermarks implements FileFilterSource
{
    public boolean accept(File file)
    {
        // A new filter is made on every call. A file with no parent passes a null directory.
        return createFilter().accept(file.getParentFile(), file.getName());
    }

    public boolean isIncluded(File file)
    {
        return accept(file);
    }
}
