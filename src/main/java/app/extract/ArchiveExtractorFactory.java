package app.extract;

import app.util.ErrorHandler;

import i7.w_2;

import java.io.InputStream;

public class ArchiveExtractorFactory extends a7.e_2 {

    public static final byte[] RAR_SIGNATURE = new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00};

    public static boolean matchesPrefix(byte[] data, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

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
        a7.c_2 arciveInputStream;

        try {
            arciveInputStream = new a7.e_2().a(input);
            if (null != arciveInputStream) {
                if (arciveInputStream instanceof w_2) {
                    return new ZipExtractor();
                } else
                    return new StreamArchiveExtractor(arciveInputStream);
            }
            return null;
        } catch (Exception e) {
            // formats that cannot be streamed (7z) are handled by a dedicated extractor
            if (e instanceof a7.f_2) {
                a7.f_2 exception = (a7.f_2) e;
                if ("7z" == exception.a())
                    return new EncryptedZipExtractor();
            }

            try {
                if (isRarStream(input))
                    return new RarExtractor();
            } catch (Exception ignored) {
            }
            try {
                j7.b_2 compressedInput = new j7.d_2().a(input);
                if (null != compressedInput)
                    return new SingleFileExtractor(compressedInput);
            } catch (j7.a_2 ignored) {
                ErrorHandler.ignoreException(ignored);
            }

            return null;
        }
    }

    public static boolean isRarStream(InputStream input) throws Exception {
        byte[] signature = new byte[12];
        input.mark(signature.length);
        r7.g_2.b(input, signature);
        input.reset();

        return matchesPrefix(signature, RAR_SIGNATURE);
    }
}
