/*
 * Picks an ArchiveExtractor either from a numeric type or by sniffing the head of a stream.
 * Detection tries these in order: the streaming archive formats of Commons Compress, then 7z, then
 * a RAR signature check, then the single-file compressors. It returns null when none fits. Every
 * probe reads from the start of the same stream, so the stream must support mark and reset for the
 * later probes to see its head again.
 */
package app.extract;

import app.util.ErrorHandler;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.StreamingNotSupportedException;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;

import java.io.InputStream;

public class ArchiveExtractorFactory extends ArchiveStreamFactory {

    /**
     * Prefix that isRarStream compares against the first bytes read from the stream.
     */
    public static final byte[] RAR_SIGNATURE = new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00};

    /**
     * Compares only the first prefix.length bytes, so data must hold at least that many; an empty
     * prefix always matches.
     */
    public static boolean matchesPrefix(byte[] data, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps 0 to ZipExtractor and 1 to EncryptedZipExtractor, which handles 7z archives; any other
     * value gives null.
     */
    public static ArchiveExtractor extractorForType(int type) {
        switch (type) {
            case 0:
                return new ZipExtractor();
            case 1:
                return new EncryptedZipExtractor();

        }

        return null;
    }

    public static ArchiveExtractor createExtractor(InputStream input) {
        ArchiveInputStream<?> arciveInputStream;

        try {
            // A format that is recognised but cannot be streamed throws
            // StreamingNotSupportedException, and an unrecognised head throws as well; both reach
            // the catch below.
            arciveInputStream = new ArchiveStreamFactory().createArchiveInputStream(input);
            if (null != arciveInputStream) {
                // ZipExtractor reopens the archive by its URI and keeps no stream, while any other
                // archive stream is handed on, already positioned at its start.
                if (arciveInputStream instanceof ZipArchiveInputStream) {
                    return new ZipExtractor();
                } else
                    return new StreamArchiveExtractor(arciveInputStream);
            }
            return null;
        } catch (Exception e) {
            // formats that cannot be streamed (7z) are handled by a dedicated extractor
            if (e instanceof StreamingNotSupportedException) {
                StreamingNotSupportedException exception = (StreamingNotSupportedException) e;
                if ("7z".equals(exception.getFormat()))
                    return new EncryptedZipExtractor();
            }

            try {
                // A failure while reading the signature is swallowed so that the compressor probe
                // below still runs.
                if (isRarStream(input))
                    return new RarExtractor();
            } catch (Exception ignored) {
            }
            try {
                // A compressor match is wrapped so that its decompressed bytes become a single
                // output file.
                CompressorInputStream compressedInput = new CompressorStreamFactory().createCompressorInputStream(input);
                if (null != compressedInput)
                    return new SingleFileExtractor(compressedInput);
            } catch (CompressorException ignored) {
                ErrorHandler.ignoreException(ignored);
            }

            return null;
        }
    }

    /**
     * Reads up to 12 bytes and rewinds to the mark, leaving the stream where it was for the next
     * probe or extractor.
     */
    public static boolean isRarStream(InputStream input) throws Exception {
        byte[] signature = new byte[12];
        input.mark(signature.length);
        IOUtils.readFully(input, signature);
        input.reset();

        return matchesPrefix(signature, RAR_SIGNATURE);
    }
}
