/*
 * Reads the block headers of one RAR volume through a DecryptingFile and extracts file entries
 * with an Unpacker driven by an UnpackIO that refers back to this archive. openVolume closes the
 * current source, opens the new file and calls readHeaders, which refills headers in file order
 * and resets the headerIndex cursor that nextFileHeader walks. extractEntry points the shared
 * decoder at one entry and an output stream, unpacks it and checks its CRC. Progress is kept as
 * processedSize against totalUnpackSize; both are zeroed on each openVolume and reported to the
 * optional ExtractCallback.
 */
package app.archive.rar;

import fennotro.AvHeader;
import fennotro.BaseBlock;
import fennotro.BlockHeader;
import fennotro.BlockType;
import fennotro.CommentHeader;
import fennotro.EAHeader;
import fennotro.EndArcHeader;
import fennotro.FileHeader;
import fennotro.MacInfoHeader;
import fennotro.MainHeader;
import fennotro.MarkHeader;
import fennotro.ProtectHeader;
import fennotro.SignHeader;
import fennotro.SubBlockHeader;
import fennotro.UnixOwnerHeader;

import rarunpack.UnpackIO;
import rarunpack.Unpacker;

import crypto.io.DecryptingFile;
import crypto.io.DecryptingSource;

import ralnovel.ArchiveException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RarArchive implements Closeable {
    public static Logger log = Logger.getLogger(RarArchive.class.getName());
    /**
     * Blocks of the current volume in the order read; cleared at the start of each readHeaders and
     * checked by extract.
     */
    public final List<BaseBlock> headers = new ArrayList<>();

    public File file;
    public DecryptingSource volume;
    public String password;
    /**
     * Holds the mark block; isVolumeArchive reads it, so it must be set before extraction.
     */
    public MarkHeader mainHeader = null;

    /**
     * Holds the main block; while its isEncrypted is true, readHeaders reads a salt before each
     * later block and skips padding between blocks.
     */
    public MainHeader prevHeader = null;
    public Unpacker unpacker;
    public EndArcHeader endArchiveHeader = null;

    public final ExtractCallback progressListener;

    public long lastOffset = -1L;

    public boolean skipCrc = false;

    public int readCount = 0;
    public long totalUnpackSize = 0;
    public long processedSize = 0;
    public final UnpackIO decoder;
    /**
     * Cursor into headers for nextFileHeader, reset to 0 by readHeaders.
     */
    public int headerIndex;
    /**
     * True only when the last readHeaders finished without throwing.
     */
    public boolean opened;

    public RarArchive(File file, String password, boolean skipCrc) throws ArchiveException, IOException {
        this(file, null, password, skipCrc);
    }

    public RarArchive(File file, ExtractCallback callback, String password, boolean skipCrc) throws ArchiveException, IOException {
        this.password = password;
        this.decoder = new UnpackIO(this);
        // The skipCrc argument goes to setHeaderOnly, which also makes readHeaders stop after the
        // first file header.
        this.decoder.setHeaderOnly(skipCrc);
        openVolume(file);
        this.progressListener = callback;
    }

    public final void extractEntry(FileHeader hd, OutputStream os) throws ArchiveException, IOException {
        decoder.setOutputStream(os);
        decoder.setFileHeader(hd);
        // Passes 0 when the mark header reports isOldFormat, otherwise -1.
        decoder.setVolumeFlag(isVolumeArchive() ? 0 : -1);
        // The Unpacker is created once and reused for every later entry and volume; close cleans
        // it up but keeps the reference.
        if (unpacker == null)
            unpacker = new Unpacker(decoder);
        // A solid entry skips init, so the Unpacker carries its state over from the entry unpacked
        // before it.
        if (!hd.isSolid())
            unpacker.init(null);
        unpacker.setDestSize(hd.getUnpackSize());

        try {
            unpacker.doUnpack(hd.getUnpackVersion(), hd.isSolid());

            FileHeader fh = decoder.getFileHeader(); //get file header can be additional with locator

            // An entry marked split-after continues in another volume, so its stored CRC is
            // checked against the complemented packed CRC; otherwise against the complemented
            // unpacked CRC.
            int a = ~(fh.isSplitAfter() ? decoder.getPackedCrc() : decoder.getUnpackedCrc());
            if (a != fh.getFileCrc()) {
                throw new ArchiveException(ArchiveException.ErrorType.crcError);
            }

        } catch (Exception e) {
            // Any failure, the CRC mismatch included, cleans up the Unpacker; other exception
            // types leave wrapped in an ArchiveException.
            unpacker.cleanUp();
            if (e instanceof ArchiveException)
                throw (ArchiveException) e;
            else
                throw new ArchiveException(e);
        }
    }

    public void extract(final FileHeader hd, final OutputStream os) throws ArchiveException {

        // The header must be found in the current headers list by equals; otherwise
        // headerNotInArchive is thrown before any unpacking.
        if (!headers.contains(hd)) {
            throw new ArchiveException(ArchiveException.ErrorType.headerNotInArchive);
        }
        try {
            extractEntry(hd, os);
        } catch (Exception e) {
            if (e instanceof ArchiveException)
                throw (ArchiveException) e;
            else
                throw new ArchiveException(e);
        }
    }


    @Override
    public void close() throws IOException {
        // Nulling volume lets openVolume call close before opening the next file without closing
        // the same source twice.
        if (volume != null) {
            volume.close();
            volume = null;
        }

        if (unpacker != null) {
            unpacker.cleanUp();
        }
    }

    public FileHeader nextFileHeader() {
        int n = headers.size();
        BaseBlock block = null;
        // Skips non-file blocks; once the cursor passes the end it keeps returning null until
        // readHeaders resets it.
        while (headerIndex < n) {
            block = headers.get(headerIndex++);
            if (block.getHeaderType() == BlockType.FileHeader) {
                return (FileHeader) block;
            }
        }
        return null;
    }

    public final void readHeaders() throws IOException, ArchiveException {
        mainHeader = null;
        prevHeader = null;
        endArchiveHeader = null;


        headers.clear();
        headerIndex = 0;

        final long fileSize = this.file.length();
        // The loop also ends on an end block, end of file or an empty read, and in header-only
        // mode once endOfArchive is set after the first file header.
        while (!endOfArchive) {

            final byte[] shortBlockHeader = new byte[7];
            final byte[] blockHeader = new byte[8];

            long position = volume.getPosition();

            // With encrypted headers the source is moved past getPadding() plus 8 bytes and the
            // cipher and salt are reset before the next block. A 7-byte mark block and a 7 + 6
            // byte main block end at offset 20, so the skip applies only past that point.
            if (prevHeader != null && prevHeader.isEncrypted()) {
                if (position > 20) {
                    long newPos = position + (volume.getPadding() + 8);
                    volume.setPosition(newPos);

                    // recalc after positioning
                    position = volume.getPosition();
                    volume.resetCipher();
                    volume.setSalt(null);
                }
            }


            if (position >= fileSize) {
                break;
            }

            // Each encrypted block is preceded by an 8-byte salt passed to setSalt before its
            // header is read; an empty read ends reading without an end block.
            if (prevHeader != null && prevHeader.isEncrypted()) {
                final int count = volume.readFully(blockHeader, blockHeader.length);
                if (count == 0) {
                    return;
                }
                volume.setSalt(blockHeader);
            }

            // Every block starts with the same 7 bytes; BaseBlock parses them to get the type, and
            // each case below reads its own extra bytes after them.
            int count = volume.readFully(shortBlockHeader, shortBlockHeader.length);
            if (count == 0) {
                break;
            }

            BaseBlock block = new BaseBlock(shortBlockHeader);
            block.setPositionInFile(position);

            switch (block.getHeaderType()) {
                case MainHeader:

                    // The main block has 6 more bytes, or 7 when the encrypt-version flag is set.
                    byte[] mainbuff = new byte[block.hasEncryptVersion() ? 7 : 6];
                    count = volume.readFully(mainbuff, mainbuff.length);

                    MainHeader mhead = new MainHeader(block, mainbuff);
                    headers.add(mhead);
                    prevHeader = mhead;
                    break;
                case MarkHeader:
                    mainHeader = new MarkHeader(block);
                    if (!mainHeader.isValid()) {
                        throw new ArchiveException(ArchiveException.ErrorType.badRarArchive);
                    }

                    headers.add(mainHeader);
                    break;
                case EndArcHeader:
                    // the end of the RAR: nothing after this block is read
                    int endarclen = block.hasDataCrc() ? 4 : 0;
                    // With both flags set the end block reads 4 + 2 = 6 more bytes; with neither
                    // it reads none.
                    endarclen = block.hasVolumeNumber() ? endarclen + 2 : endarclen;
                    EndArcHeader endArcHeader;
                    if (endarclen > 0) {
                        byte[] endArchHeadBuff = new byte[endarclen];
                        count = volume.readFully(endArchHeadBuff, endArchHeadBuff.length);
                        endArcHeader = new EndArcHeader(block, endArchHeadBuff);
                    } else
                        endArcHeader = new EndArcHeader(block, null);
                    headers.add(endArcHeader);
                    endArchiveHeader = endArcHeader;

                    // Returns without setting endOfArchive; endArchiveHeader records the stop.
                    return;

                case CommHeader:
                    byte[] commBuff = new byte[6];
                    count = volume.readFully(commBuff, commBuff.length);
                    CommentHeader commHead = new CommentHeader(block, commBuff);
                    headers.add(commHead);

                    // Only 6 bytes of the comment block are read, so the source jumps to the block
                    // start plus its header size, past the comment body.
                    position = commHead.getPositionInFile() + commHead.getHeaderSize();
                    volume.setPosition(position);
                    break;

                case AvHeader:
                    byte[] avBuff = new byte[7];
                    count = volume.readFully(avBuff, avBuff.length);
                    AvHeader avHead = new AvHeader(block, avBuff);
                    headers.add(avHead);
                    break;

                case SignHeader:
                    byte[] signBuff = new byte[8];
                    count = volume.readFully(signBuff, signBuff.length);
                    SignHeader signHead = new SignHeader(block, signBuff);
                    headers.add(signHead);


                    break;

                default:
                    // the remaining block types carry a 4 byte extension
                    byte[] blockHeaderBuff = new byte[4];
                    count = volume.readFully(blockHeaderBuff, blockHeaderBuff.length);
                    BlockHeader blockHead = new BlockHeader(block, blockHeaderBuff);

                    switch (blockHead.getHeaderType()) {
                        case FileHeader:
                        case NewSubHeader:
                            // 7 + 4 bytes are already read, so only the rest of the header size is
                            // read here; a header size below 11 throws badRarArchive.
                            byte[] fileHeadBuff = new byte[remainingHeaderSize(blockHead.getHeaderSize(), 7 + 4)];
                            count = volume.readFully(fileHeadBuff, fileHeadBuff.length);

                            FileHeader fileHead = new FileHeader(blockHead, fileHeadBuff);
                            headers.add(fileHead);

                            // Seeks past the packed data: a file block at 20 with header size 50
                            // and pack size 1000 puts the next block at 1070.
                            position = fileHead.getPositionInFile() + fileHead.getHeaderSize() + fileHead.getPackSize();
                            volume.setPosition(position);

                            // With encrypted headers the current padding is stored on the file
                            // header.
                            if (prevHeader != null && prevHeader.isEncrypted()) {
                                fileHead.setPadding(volume.getPadding());
                            }

                            // In header-only mode reading stops after this first file header.
                            if (decoder.isHeaderOnly()) {
                                endOfArchive = true;
                            }
                            break;

                        case SubHeader:
                            byte[] subHeadBuff = new byte[3];
                            count = volume.readFully(subHeadBuff, subHeadBuff.length);
                            SubBlockHeader subHead = new SubBlockHeader(blockHead, subHeadBuff);
                            subHead.dump();

                            switch (subHead.getSubType()) {
                                case EA_HEAD:
                                    byte[] eaBuff = new byte[10];
                                    count = volume.readFully(eaBuff, eaBuff.length);
                                    EAHeader eaHead = new EAHeader(subHead, eaBuff);
                                    eaHead.dump();
                                    headers.add(eaHead);
                                    break;
                                case UO_HEAD:
                                    // The Unix owner block reads whatever remains after 7 + 4 + 3
                                    // bytes.
                                    byte[] uoBuff = new byte[remainingHeaderSize(subHead.getHeaderSize(), 7 + 4 + 3)];
                                    count = volume.readFully(uoBuff, uoBuff.length);
                                    UnixOwnerHeader uoHead = new UnixOwnerHeader(subHead, uoBuff);
                                    uoHead.dump();
                                    headers.add(uoHead);
                                    break;
                                case MAC_HEAD:
                                    byte[] macBuff = new byte[8];
                                    count = volume.readFully(macBuff, macBuff.length);
                                    MacInfoHeader macHead = new MacInfoHeader(subHead, macBuff);
                                    macHead.dump();
                                    headers.add(macHead);
                                    break;
                                default:
                                    // Other subtypes read nothing further and the source is not
                                    // moved.
                                    break;
                            }
                            break;

                        case ProtectHeader:
                            byte[] protectBuff = new byte[remainingHeaderSize(blockHead.getHeaderSize(), 7 + 4)];
                            count = volume.readFully(protectBuff, protectBuff.length);
                            // Protect headers are not stored. Their header and recovery data are skipped.
                            BaseBlock protectHead = new ProtectHeader(blockHead, protectBuff);

                            // The source jumps past the header and the data size given by the
                            // 4-byte extension.
                            position = protectHead.getPositionInFile() + protectHead.getHeaderSize() + blockHead.getDataSize();
                            volume.setPosition(position);

                            break;
                        default:
                            // Any other type after the 11-byte layout ends reading with
                            // notRarArchive.
                            log.warning("Unknown Header");
                            throw new ArchiveException(ArchiveException.ErrorType.notRarArchive);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the header size minus the bytes already consumed; header size 9 with 11 consumed
     * gives -2 and throws badRarArchive instead of a negative array size.
     */
    private static int remainingHeaderSize(int headerSize, int consumed) throws ArchiveException {
        int remaining = headerSize - consumed;
        if (remaining < 0) {
            throw new ArchiveException(ArchiveException.ErrorType.badRarArchive);
        }
        return remaining;
    }

    public void openVolume(File nextVolume) throws IOException {
        // file must be set before readHeaders, which reads its length; the counters restart for
        // each volume.
        this.file = nextVolume;
        this.totalUnpackSize = 0;
        this.processedSize = 0;
        close();
        this.volume = new DecryptingFile(nextVolume, password);

        try {
            readHeaders();
            opened = true;
        } catch (Exception e) {
            opened = false;
        }

        // totalUnpackSize is summed from the packed sizes of the file blocks.
        for (BaseBlock block : headers) {
            if (block.getHeaderType() == BlockType.FileHeader) {
                FileHeader fh = (FileHeader) block;
                totalUnpackSize += fh.getPackSize();
            }

        }

        if (progressListener != null) {
            progressListener.onProgress(this.processedSize, this.totalUnpackSize);
        }
    }

    public boolean pendingVolume = false;
    public boolean endOfArchive = false;

    public void updateProgress(int a) {
        // Zero or negative counts are ignored and not reported.
        if (a <= 0)
            return;
        processedSize += a;
        if (progressListener != null) {
            progressListener.onProgress(processedSize, totalUnpackSize);
        }
    }

    public File getFile() {
        return file;
    }

    public MainHeader getPrevHeader() {
        return prevHeader;
    }

    public boolean isVolumeArchive() {
        // Returns the mark header's isOldFormat, so a mark block must have been read.
        return mainHeader.isOldFormat();
    }

    public DecryptingSource getVolume() {
        return volume;
    }

    public ExtractCallback getProgressListener() {
        return progressListener;
    }
}
