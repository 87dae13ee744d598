package xz.index;

import xz.common.IndexException;
import xz.common.VarIntSize;

/**
 * Running totals for an XZ Index. The one shared error instance is thrown for every overflow or
 * size-limit failure.
 */
public abstract class IndexTracker {

    public long paddedSize = 0;
    public long uncompressedSize = 0;
    public long indexBytes = 0;
    public long recordCount = 0;

    public final IndexException error;

    public IndexTracker(IndexException error) {
        this.error = error;
    }

    /**
     * Add a record to the Index.
     *
     * @param unpaddedSize Unpadded Size of a XZ Block
     * @param uncompressedSize Uncompressed Size of a XZ Block
     * @throws IndexException if a running total overflows or the Index
     * field would grow too big.
     */
    public void addRecord(long unpaddedSize, long uncompressedSize) throws IndexException {
        // Block sizes are counted padded up to a multiple of four, so 13 becomes 16.
        this.paddedSize += (unpaddedSize + 3) & ~3;
        this.uncompressedSize += uncompressedSize;
        indexBytes += VarIntSize.encodedSize(unpaddedSize)
                + VarIntSize.encodedSize(uncompressedSize);
        ++recordCount;

        // An overflow shows up as a negative total, and the Index field is capped at 16 GiB. The
        // check runs after the update, so the totals have already changed when it throws.
        if (paddedSize < 0 || this.uncompressedSize < 0
                || getIndexPaddedSize() > 16L * 1024 * 1024 * 1024 || getStreamSize() < 0)
            throw error;
    }

    /**
     * Get the size of the Index Padding field needed to make the Index
     * 4-byte aligned.
     *
     * @return Size of the Index Padding field (0-3 bytes)
     */
    public int getPadding() {
        // An Index size of 10 gives 3 & -6 = 2 padding bytes, for 12 in total.
        return (int) (3 & (4 - getIndexSize()));
    }

    /**
     * Get the unpadded size of the Index field.
     */
    public final long getIndexSize() {
        // One Index Indicator byte, the record count, the records and a 4-byte CRC32.
        return 1 + VarIntSize.encodedSize(recordCount) + indexBytes + 4;
    }

    /**
     * Get the size of the Index field as bytes, including the Index Padding
     * (padded to a multiple of four bytes).
     */
    public long getIndexPaddedSize() {
        return (getIndexSize() + 3) & ~3;
    }

    /**
     * Get the total size of the Stream from Stream Header to Stream Footer.
     *
     * @return Size of the Stream
     */
    public long getStreamSize() {
        // Blocks + 12-byte Stream Header + Index + 12-byte Stream Footer
        return paddedSize + 12 + getIndexPaddedSize() + 12;
    }
}
