/*
 * Maps archive entry names to output files under a destination folder so that existing files are
 * not overwritten and nothing lands outside that folder. resolveEntry bases its choice on the
 * first segment of each entry name and remembers it in renamedNames and skippedNames. One instance
 * must therefore serve all entries of one extraction for every entry under a top folder to follow
 * the same choice. resolveFile and resolvePath handle a single name or path and keep no state.
 */
package app.extract;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtractPathResolver {
    /**
     * Maps a top segment that existed before extraction to the unique name chosen for it.
     */
    public Map<String, String> renamedNames = new HashMap<>();
    /**
     * Top segments that were absent when first seen, so any later existence comes from this
     * extraction.
     */
    public Set<String> skippedNames = new HashSet<>();

    public File resolveEntry(String path, String rootPath, String entryName) {
        File outputFile = new File(path);

        // Splits on forward slashes only, so callers must convert other separators first.
        String[] segments = entryName.split("/");

        if (new File(rootPath, segments[0]).exists()) {
            // A clash with a file present before extraction is renamed once and reused by every
            // later entry under it; a segment in skippedNames exists only because earlier entries
            // created it, so the original path is kept.
            if (renamedNames.containsKey(segments[0])) {
                String uniqueName = renamedNames.get(segments[0]);
                StringBuilder sb = new StringBuilder(rootPath + File.separator + uniqueName);
                for (int i = 1; i < segments.length; i++) {
                    sb.append(File.separator);
                    sb.append(segments[i]);
                }
                outputFile = new File(sb.toString());
            } else if (skippedNames.contains(segments[0])) {
                // do nothing here, just for conditional check
            } else {
                // For example, if root/photos already exists and FileUtils.getUniqueFileName
                // returns U, then photos/x/a.jpg becomes root/U/x/a.jpg.
                String uniqueName = FileUtils.getUniqueFileName(rootPath + File.separator + segments[0]);
                renamedNames.put(segments[0], uniqueName);
                StringBuilder sb = new StringBuilder(rootPath + File.separator + uniqueName);
                for (int i = 1; i < segments.length; i++) {
                    sb.append(File.separator);
                    sb.append(segments[i]);
                }
                outputFile = new File(sb.toString());
            }
        } else {
            skippedNames.add(segments[0]);
        }

        // Canonical paths resolve dot-dot segments and links, so a name that leads outside
        // rootPath gives null.
        if (!isWithin(outputFile, rootPath)) {
            return null;
        }

        return outputFile;
    }

    private static boolean isWithin(File file, String rootPath) {
        try {
            String base = new File(rootPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling such as /data/root2 does not pass as
            // inside /data/root; an IOException counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public File resolveFile(String rootPath, String fileName) {
        String normalName = rootPath + File.separator + fileName;
        if (new File(normalName).exists()) {
            String uniqueName = FileUtils.getUniqueFileName(normalName);
            return new File(rootPath, uniqueName);
        } else {
            return new File(rootPath, fileName);
        }
    }

    /**
     * Returns originalPath if it is free; if it is taken, returns null when useOriginalPath is
     * set, and otherwise rootPath joined with a unique name.
     */
    public String resolvePath(String originalPath, String rootPath, boolean useOriginalPath) {
        if (new File(originalPath).exists()) {
            String uniqueName = FileUtils.getUniqueFileName(originalPath);
            if (useOriginalPath) {
                // the path is taken; the caller decides where to go instead
                return null;
            } else {
                return rootPath + File.separator + uniqueName;
            }
        }
        return originalPath;
    }
}
