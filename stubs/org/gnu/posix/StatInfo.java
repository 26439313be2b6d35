/*
 * Stand-in for org.gnu.posix.StatInfo, which no package registry serves: a small working
 * replacement written from its callers in this tree (not from the vendor's code). It holds the
 * file facts that LandeNor.Debug compares: device, inode and size.
 */
package org.gnu.posix;

public class StatInfo {
    /** Device that holds the file. */
    public final long dev;
    /** Inode number of the file on that device. */
    public final long ino;
    /** Size of the file in bytes. */
    public final long size;

    StatInfo(long dev, long ino, long size) {
        this.dev = dev;
        this.ino = ino;
        this.size = size;
    }
}
