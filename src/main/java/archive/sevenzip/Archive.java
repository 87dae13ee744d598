/*
 * Holds the parsed description of an archive's packed streams, folders, files and extra data as
 * public fields that other code fills in. toString reports array sizes, or (null) for absent
 * arrays. For example, packPos 32, two pack sizes, null crcs, one folder and three files give
 * counts of 2, (null), 1 and 3.
 */
package archive.sevenzip;

import java.util.BitSet;

/**
 * Represents information about an archive.
 */
public class Archive {
    /**
     * Offset at which the packed streams start.
     */
    public long packPos;
    public long[] packSizes;
    public BitSet crcsDefined;
    public long[] crcs;

    public RuntimeInfo[] folders;

    public ArchiveHeader header;

    /**
     * The files this archive contains.
     */
    public ErrorLogger[] files;

    public ExtraInfo extra;

    public static String describeLongs(long[] array){
        return array == null ? "(null)" : String.valueOf(array.length);
    }

    public static String describeArray(Object[] array){
        return array == null ? "(null)" : String.valueOf(array.length);
    }

    @Override
    public String toString(){
        return "Archive with packed streams starting at offset " + packPos
                + ", " + describeLongs(packSizes)
                + " pack sizes, " + describeLongs(crcs)
                + " CRCs, " + describeArray(folders)
                + " folders, " + describeArray(files)
                + " files and " + extra;
    }
}
