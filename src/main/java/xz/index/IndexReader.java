/*
 * Verifies an XZ Index read from a stream against block records added earlier through addRecord.
 * Each addRecord call updates the inherited totals and feeds both sizes into a hash. readIndex
 * parses the count and the records into a second IndexReader, then requires the count, totals and
 * hash to match. Zero padding and a little-endian CRC32 must follow. Any mismatch throws
 * CorruptIndexException.
 */
package xz.index;

import xz.common.CorruptIndexException;
import xz.common.IndexException;
import xz.common.VarIntIO;
import xz.hash.DefaultHash;
import xz.hash.HashFunction;
import xz.hash.Sha256Hash;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class IndexReader extends IndexTracker {

    public HashFunction checksum;

    /**
     * Falls back to DefaultHash when constructing Sha256Hash throws NoSuchAlgorithmException.
     */
    public IndexReader() {
        super(new CorruptIndexException());
        try {
            checksum = new Sha256Hash();
        } catch (NoSuchAlgorithmException ex) {
            checksum = new DefaultHash();
        }
    }

    @Override
    public void addRecord(long blockSize, long uncompressedSize) throws IndexException {
        // Totals are updated first; if they throw, the hash is left unchanged. Each record is
        // hashed as two big-endian 8-byte values.
        super.addRecord(blockSize, uncompressedSize);

        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.putLong(blockSize);
        bb.putLong(uncompressedSize);

        checksum.update(bb.array());
    }

    public void readIndex(InputStream index) throws IOException {
        // Index Indicator and CRC32
        CRC32 crc32 = new CRC32();
        // The CRC must cover the Index Indicator byte, which the caller has already consumed, so a
        // zero byte is fed in by hand.
        crc32.update(0x00);
        CheckedInputStream cisStream = new CheckedInputStream(index, crc32);

        // Record Count
        if (VarIntIO.readVarInt(cisStream) != recordCount) {
            // The count must equal the number of records added to this reader before the call.
            throw new CorruptIndexException("XZ Index is corrupt");
        }

        // A fresh reader accumulates the totals and hash of the records as they are read, for
        // comparison with this one.
        IndexReader inputCheck = new IndexReader();

        // List of Records
        for (long i = 0; i < recordCount; ++i) {
            long blockSize = VarIntIO.readVarInt(cisStream);
            long uncompressedSize = VarIntIO.readVarInt(cisStream);

            try {
                inputCheck.addRecord(blockSize, uncompressedSize);
            } catch (IndexException e) {
                // Overflowing totals or an oversized Index from the tracker are reported as
                // corruption.
                throw new CorruptIndexException("XZ Index is corrupt");
            }

            // Checked per record, so an Index listing more than was added fails before the rest is
            // read. Padded size rounds each block up to a multiple of four, so 13 becomes 16.
            if (inputCheck.paddedSize > this.paddedSize
                    || inputCheck.uncompressedSize > this.uncompressedSize
                    || inputCheck.indexBytes > this.indexBytes) {
                throw new CorruptIndexException("XZ Index is corrupt");
            }
        } // end for (list of records)

        // check values from inputCheck
        if (inputCheck.paddedSize != this.paddedSize
                || inputCheck.uncompressedSize != this.uncompressedSize
                || inputCheck.indexBytes != this.indexBytes
                || !Arrays.equals(inputCheck.checksum.digest(), this.checksum.digest())) {
            throw new CorruptIndexException("XZ Index is corrupt");
        }

        // The padding length comes from this reader, which equals the parsed one once count and
        // indexBytes match. Example: one record with 2-byte varints gives an index size of
        // 1+1+4+4=10, so the padding is 2.
        DataInputStream dataStream = new DataInputStream(cisStream);
        // Index Padding
        for (int i = getPadding(); i > 0; --i) {
            if (dataStream.readUnsignedByte() != 0x00) {
                throw new CorruptIndexException("XZ Index is corrupt");
            }
        }

        // CRC32
        final long value = crc32.getValue();
        // The value is taken before the four CRC bytes are read, because they pass through the
        // same checked stream. The bytes are compared low byte first, so a CRC of 0x12345678 must
        // appear as 0x78, 0x56, 0x34, 0x12.
        for (int i = 0; i < 4; ++i) {
            if (((value >>> (i * 8)) & 0xFF) != dataStream.readUnsignedByte()) {
                throw new CorruptIndexException("XZ Index is corrupt");
            }
        }
    }

}
