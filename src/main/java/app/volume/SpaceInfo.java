/*
 * Holds plain counts and byte figures of one listing and its volume, filled once by the
 * constructor.
 */
package app.volume;

/**
 * Counts and space figures of a listing: folders and files in it, the bytes its files use, and the
 * total, free and displayed size of the volume it lives on.
 */
public class SpaceInfo {
    public int folderCount;
    public int fileCount;
    /**
     * Bytes used by the listed files.
     */
    public long totalSize;
    /**
     * Device size shown to the user (only filled for MyDevice).
     */
    public long size;
    public long free;
    public long total;

    /**
     * Arguments follow the field order, with totalSize before size; both are long, so swapping
     * them still compiles.
     */
    public SpaceInfo(int folderCount, int fileCount, long totalSize, long size, long free, long total) {
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.totalSize = totalSize;
        this.size = size;
        this.free = free;
        this.total = total;
    }
}
