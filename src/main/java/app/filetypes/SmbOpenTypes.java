/*
 * Two fixed sets sort an SMB search hit by extension: a hit in the first set opens at once, and a
 * hit in the second opens read-only.
 */
package app.filetypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Upper-case extensions of the SMB search hits IntentLauncher.openFile opens through a local cache
 * copy: pictures and sound open at once; documents open read-only, after a prompt, because edits
 * to the copy do not go back to the server. Any other type is not opened from a search.
 */
public class SmbOpenTypes {
    /**
     * HashSet lookups are case-sensitive, so a caller must upper-case the extension before
     * checking either set.
     */
    public static final Set<String> directExtensions = new HashSet<>(Arrays.asList(
            "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP", "MP3", "WAV", "OGG", "FLAC", "AAC", "M4A"));
    public static final Set<String> readOnlyExtensions = new HashSet<>(Arrays.asList(
            "TXT", "LOG", "XML", "JSON", "DOC", "DOCX", "XLS", "XLSX", "PPT", "PPTX", "PDF"));
}
