/*
 * Derives the file name of the next volume of a multi-volume RAR and, when an entry runs on,
 * switches the archive and its decoder to that volume. nextVolumeName handles the numbered-part
 * naming and the .rar/.r00 naming; extractFromVolume picks the scheme from the archive's headers,
 * asks the callback, opens the file and moves the decoder to the new volume's first file header.
 */
package app.archive.rar;

import fennotro.FileHeader;

import rarunpack.UnpackIO;

import java.io.File;
import java.io.IOException;

public class VolumeUtils {

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static String nextVolumeName(String oldName, boolean oldNumbering) {
        if (!oldNumbering) {

            // new style rar volume naming
            // [name].partXXX.rar

            final int length = oldName.length();

            int i = length - 1;
            // Finds the last run of digits in the name; numberEnd is the index just after it.
            while (i >= 0 && !isDigit(oldName.charAt(i))) {
                i--;
            }
            final int numberEnd = i + 1;
            while (i >= 0 && isDigit(oldName.charAt(i))) {
                i--;
            }
            // Null when the name has no digits or the digit run reaches the start of the name.
            if (i < 0)
                return null;
            final int numberStart = i + 1;
            StringBuilder buf = new StringBuilder(oldName.length());
            buf.append(oldName, 0, numberStart);
            final int numberLength = (numberEnd - numberStart);
            char[] number = new char[numberLength];
            oldName.getChars(numberStart, numberEnd, number, 0);
            int j = numberLength - 1;
            // Increments as a decimal string: '9' + 1 is ':', which becomes '0' with a carry, so
            // "part09" gives "part10".
            while ((j >= 0) && (++number[j] == ':')) {
                number[j] = '0';
                j--;
            }
            // When every digit carried, a leading 1 is added, so "part99" gives "part100".
            if (j < 0)
                buf.append('1');
            buf.append(number);
            buf.append(oldName, numberEnd, oldName.length());
            return buf.toString();
        }

        // old style rar volume naming
        // [name].rar, [name].r00, [name].s01, ..., [name].s99

        int i = oldName.length();

        // Needs a three-character extension after a dot; otherwise null.
        if ((i > 4) && (oldName.charAt(i - 4) == '.')) {

            StringBuilder buf = new StringBuilder();
            buf.append(oldName, 0, i - 3);
            // Two trailing digits are incremented with carry into the first character, so "r99"
            // becomes "s00"; any other extension, such as "rar", becomes "r00".
            if (isDigit(oldName.charAt(i - 2)) && (isDigit(oldName.charAt(i - 1)))) {
                char newchar[] = new char[3];
                oldName.getChars(i - 3, i, newchar, 0);
                i = 2;
                while (++newchar[i] == ':') {
                    newchar[i] = '0';
                    i--;
                }
                buf.append(newchar);

            } else {
                buf.append("r00");

            }

            return buf.toString();
        }

        return null;
    }


    public static boolean extractFromVolume(RarArchive archive, UnpackIO decoder) throws IOException {

        FileHeader hd;
        hd = decoder.getFileHeader();
        // A bad CRC of the finished part is only printed and does not stop the switch.
        if (hd.getUnpackVersion() >= 20 && hd.getFileCrc() != -1) {
            if (decoder.getPackedCrc() != ~hd.getFileCrc())
                System.err.println("Data Bad CRC");
        }
        boolean oldNumbering = false;
        // Old naming when the main block lacks new numbering; otherwise the mark header's
        // isOldFormat decides.
        if (!archive.getPrevHeader().isNewNumbering()) {
            oldNumbering = true;
        } else {
            oldNumbering = archive.isVolumeArchive();
        }
        String nextVolumeName = nextVolumeName(archive.getFile().getAbsolutePath(), oldNumbering);
        if (nextVolumeName == null)
            return false;
        File nextVolume = new File(nextVolumeName);

        ExtractCallback callback = archive.getProgressListener();
        // The callback can refuse the volume before its existence is checked.
        if (callback != null && !callback.shouldExtract(nextVolume)) {
            return false;
        }

        if (!nextVolume.exists())
            return false;
        archive.openVolume(nextVolume); //open next volume

        // openVolume rereads headers and resets the cursor, so this takes the first file header of
        // the new volume.
        hd = archive.nextFileHeader(); // go for next data file
        if (hd == null)
            return false;
        decoder.setFileHeader(hd);
        return true;
    }
}
