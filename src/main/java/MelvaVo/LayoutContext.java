/*
 * Interface that builds a DatasetSeries from a directory lock and a view tool.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

public interface LayoutContext {
    DatasetSeries createImageSet(DirectoryLock lock, ViewTool tool);
}
