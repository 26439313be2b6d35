/*
 * Stand-in for org.gnu.posix.PFile, which no package registry serves: a small working replacement
 * written from its callers in this tree (not from the vendor's code). It reads the file facts
 * through java.nio.file instead of a native posix library.
 */
package org.gnu.posix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;

public class PFile {
    private PFile() {
    }

    /**
     * Returns the device, inode and size of the file, or null when the file does not exist or
     * cannot be read. Where the file system has no unix attributes, the device is 0 and the
     * inode is the hash of the file key.
     */
    public static StatInfo stat(String file) {
        Path path = Paths.get(file);
        try {
            Map<String, Object> unix = Files.readAttributes(path, "unix:dev,ino,size");
            return new StatInfo(((Number) unix.get("dev")).longValue(),
                                ((Number) unix.get("ino")).longValue(),
                                ((Number) unix.get("size")).longValue());
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            try {
                BasicFileAttributes basic = Files.readAttributes(path, BasicFileAttributes.class);
                Object key = basic.fileKey();
                return new StatInfo(0L, key == null ? 0L : key.hashCode(), basic.size());
            } catch (IOException io) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
