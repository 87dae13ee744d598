/*
 * Loads and saves sort preferences and sorts FileNode lists with them. Per-category keys are
 * picked from a category number, global keys are fixed, and stored strings are parsed back with
 * the enum valueOf. sortFiles picks a SortComparator subclass from the sort type. Each subclass
 * supplies only compareItems, while the shared compare puts directories before files and then
 * applies the order.
 */
package app.util;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;

import app.desktop2.AlbumNode;
import app.desktop2.FileNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortUtils {
    static public enum SortType {
        NAME,
        SIZE,
        DATE,
        TYPE
    }

    static public enum SortOrder {
        ASCENDING,
        DESCENDING
    }

    /**
     * Categories 3 and 4 share the video key, and any number outside 1 to 6 throws. With nothing
     * stored the default is DESCENDING; a stored string that is not a SortOrder name makes valueOf
     * throw IllegalArgumentException.
     */
    static public SortOrder loadCategorySortMode(Context ctx, int category) {
        String preference_key;
        switch (category) {
            case 1:
                preference_key = "SORT_MODE_IMAGE";
                break;
            case 2:
                preference_key = "SORT_MODE_AUDIO";
                break;
            case 3:
            case 4:
                preference_key = "SORT_MODE_VIDEO";
                break;
            case 5:
                preference_key = "SORT_MODE_DOC";
                break;
            case 6:
                preference_key = "SORT_MODE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        String order_str = PreferenceStore.getStringWithMigration(ctx, preference_key, SortOrder.DESCENDING.toString());
        return SortOrder.valueOf(order_str);
    }

    /**
     * Same category-to-key mapping as loadCategorySortMode, with SORT_TYPE_ keys; the default is
     * DATE.
     */
    static public SortType loadCategorySortType(Context ctx, int category) {
        String preference_key;
        switch (category) {
            case 1:
                preference_key = "SORT_TYPE_IMAGE";
                break;
            case 2:
                preference_key = "SORT_TYPE_AUDIO";
                break;
            case 3:
            case 4:
                preference_key = "SORT_TYPE_VIDEO";
                break;
            case 5:
                preference_key = "SORT_TYPE_DOC";
                break;
            case 6:
                preference_key = "SORT_TYPE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        String type_str = PreferenceStore.getStringWithMigration(ctx, preference_key, SortType.DATE.toString());
        return SortType.valueOf(type_str);
    }

    /**
     * The global settings use the application instance as context; the order defaults to
     * ASCENDING.
     */
    static public SortOrder loadSortMode() {
        String orderStr = PreferenceStore.getStringWithMigration(
                FileManagerApplication.getInstance(), "SORT_MODE", SortOrder.ASCENDING.toString());
        return SortOrder.valueOf(orderStr);
    }

    /**
     * The global type defaults to NAME and is parsed with SortType.valueOf.
     */
    static public SortType loadSortType() {
        String orderStr = PreferenceStore.getStringWithMigration(
                FileManagerApplication.getInstance(), "SORT_TYPE", SortType.NAME.toString());
        return SortType.valueOf(orderStr);
    }

    /**
     * mode is stored verbatim, so it must be a SortOrder constant name for loadCategorySortMode to
     * read it back.
     */
    static public void saveCategorySortMode(Context ctx, int category, String mode) {
        String preference_key;
        switch (category) {
            case 1:
                preference_key = "SORT_MODE_IMAGE";
                break;
            case 2:
                preference_key = "SORT_MODE_AUDIO";
                break;
            case 3:
            case 4:
                preference_key = "SORT_MODE_VIDEO";
                break;
            case 5:
                preference_key = "SORT_MODE_DOC";
                break;
            case 6:
                preference_key = "SORT_MODE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        PreferenceStore.putString(ctx, preference_key, mode);
    }

    /**
     * Also takes a plain string, which must be a SortType constant name because the loader parses
     * it with valueOf.
     */
    static public void saveCategorySortType(Context ctx, int category, String mode) {
        String preference_key;
        switch (category) {
            case 1:
                preference_key = "SORT_TYPE_IMAGE";
                break;
            case 2:
                preference_key = "SORT_TYPE_AUDIO";
                break;
            case 3:
            case 4:
                preference_key = "SORT_TYPE_VIDEO";
                break;
            case 5:
                preference_key = "SORT_TYPE_DOC";
                break;
            case 6:
                preference_key = "SORT_TYPE_APK";
                break;
            default:
                throw new RuntimeException("error parsing category key" + category);
        }
        PreferenceStore.putString(ctx, preference_key, mode);
    }

    static public void saveSortMode(Context ctx, SortOrder mode) {
        PreferenceStore.putString(ctx, "SORT_MODE", mode.toString());
    }

    static public void saveSortType(Context ctx, SortType type) {
        PreferenceStore.putString(ctx, "SORT_TYPE", type.toString());
    }

    /**
     * Every comparator here extends this class: compare wraps the subclass's compareItems with the
     * directory rule and the chosen order.
     */
    public abstract static class SortComparator implements Comparator<FileNode> {
        public SortOrder order;

        public SortComparator(SortOrder order) {
            this.order = order;
        }

        public int compare(FileNode f1, FileNode f2) {
            int res;
            // A directory beats a file before the order is applied, so DESCENDING negates this too
            // and moves directories to the end; for example, a folder against a file gives -1,
            // which DESCENDING turns into 1.
            if (f1.getDirectory() && !f2.getDirectory())
                res = -1;
            else if (f2.getDirectory() && !f1.getDirectory())
                res = 1;
            else
                res = compareItems(f1, f2);
            switch (order) {
                case ASCENDING:
                    return res;
                case DESCENDING:
                    return -res;
            }
            return res;
        }

        public abstract int compareItems(FileNode f1, FileNode f2);
    }

    public static class NameComparator extends SortComparator {
        public NameComparator(SortOrder order) {
            super(order);
        }

        /**
         * Orders names naturally by number when both have a digit run at the same index after
         * identical text; otherwise the locale collator decides.
         */
        public int compareItems(FileNode f1, FileNode f2) {
            String name1 = f1.getName2(), name2 = f2.getName2();
            try {
                // Each find consumes leading non-digits, one digit run and trailing non-digits, so
                // successive finds step through the digit runs in order.
                Pattern pattern = Pattern.compile("\\D*(\\d+)\\D*");
                Matcher m1 = pattern.matcher(name1),
                        m2 = pattern.matcher(name2);
                int lastMatchIndex1 = 0, lastMatchIndex2 = 0;
                while (m1.find()) {
                    String num1 = m1.group(1);
                    if (m2.find()) {
                        String num2 = m2.group(1);
                        // indexOf, searching from the previous position, finds where each run
                        // starts; both runs must start at the same index for the numbers to be
                        // comparable.
                        lastMatchIndex1 = name1.indexOf(num1, lastMatchIndex1);
                        lastMatchIndex2 = name2.indexOf(num2, lastMatchIndex2);
                        if (lastMatchIndex1 != lastMatchIndex2)
                            break;
                        if (name1.substring(0, lastMatchIndex1).equals(name2.substring(0, lastMatchIndex2))) {
                            // Example: "file2" and "file10" both have a run at index 4 after
                            // "file", so 2 and 10 are compared and the result is negative; equal
                            // numbers go on to the next run. A run too long for a long throws
                            // NumberFormatException, which is caught so the collator decides.
                            long l1 = Long.parseLong(num1);
                            long l2 = Long.parseLong(num2);
                            if (l1 != l2) {
                                return Long.compare(l1, l2);
                            }
                        } else
                            break;
                    } else
                        break;
                }
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
            }
            // Reached when no number pair decided the order, for example "a1" against "b1", where
            // the text before the numbers differs.
            return java.text.Collator.getInstance(java.util.Locale.CHINA).compare(name1, name2);
        }
    }

    public static class SizeComparator extends SortComparator {
        public SizeComparator(SortOrder order) {
            super(order);
        }

        /**
         * Here both nodes are directories or both are files, because compare settles mixed pairs
         * first. Directories are ordered by name, and files by size with the smaller first.
         */
        public int compareItems(FileNode f1, FileNode f2) {
            try {
                if (f1.getDirectory())
                    return java.text.Collator.getInstance(java.util.Locale.CHINA).compare(f1.getName2(), f2.getName2());
                if (f1.getSize() == f2.getSize())
                    return 0;
                if (f1.getSize() > f2.getSize())
                    return 1;
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
                return 0;
            }
            return -1;
        }
    }

    public static class DateComparator extends SortComparator {
        public DateComparator(SortOrder order) {
            super(order);
        }

        /**
         * Wrapping both timestamps in Date compares their millisecond values; any exception counts
         * as equal.
         */
        public int compareItems(FileNode f1, FileNode f2) {
            try {
                return new Date(f1.getLastModified()).compareTo(new Date(f2.getLastModified()));
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
            }
            return 0;
        }
    }

    public static class TypeComparator extends SortComparator {
        public TypeComparator(SortOrder order) {
            super(order);
        }

        /**
         * Orders by the summary text under the collator first, then by the difference of the icon
         * resource ids.
         */
        public int compareItems(FileNode f1, FileNode f2) {
            try {
                int ret = java.text.Collator.getInstance(java.util.Locale.CHINA).compare
                        (f1.getSummary(), f2.getSummary());
                if (ret != 0)
                    return ret;
                return f1.getIconResId() - f2.getIconResId();
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
            }
            return 0;
        }
    }

    public static class IndexComparator extends SortComparator {
        public IndexComparator(SortOrder order) {
            super(order);
        }

        /**
         * Orders album nodes by itemCount, smaller first; a node that is not an AlbumNode raises
         * ClassCastException, which is caught and counts as equal.
         */
        public int compareItems(FileNode f1, FileNode f2) {
            try {
                if (((AlbumNode) f1).itemCount == ((AlbumNode) f2).itemCount)
                    return 0;
                if (((AlbumNode) f1).itemCount > ((AlbumNode) f2).itemCount)
                    return 1;
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
                return 0;
            }
            return -1;
        }
    }

    /**
     * A null list or one with fewer than two items is left untouched. Any exception raised while
     * sorting goes to ErrorHandler instead of the caller.
     */
    public static void sortFiles(List<FileNode> list, SortType sortType, SortOrder sortOrder) {
        if (list == null || list.size() < 2) {
            return;
        }
        try {
            // Only the first element is checked: if it is an AlbumNode, the whole list is sorted
            // by item count in DESCENDING order, whatever type and order were passed.
            if (list.get(0) instanceof AlbumNode) {// sort by index
                Collections.sort(list, new IndexComparator(SortOrder.DESCENDING));
                return;
            }

            list.get(0);
            // A null sortType makes this switch throw NullPointerException, which the surrounding
            // catch absorbs.
            switch (sortType) {
                case NAME:
                    Collections.sort(list, new NameComparator(sortOrder));
                    break;
                case SIZE:
                    Collections.sort(list, new SizeComparator(sortOrder));
                    break;
                case DATE:
                    Collections.sort(list, new DateComparator(sortOrder));
                    break;
                case TYPE:
                    Collections.sort(list, new TypeComparator(sortOrder));
                    break;
                default:
                    Collections.sort(list, new NameComparator(sortOrder));
                    break;
            }
        }catch (Exception e){
            ErrorHandler.ignoreException(e);
        }
    }

    public static void sortFilesByCategory(List<FileNode> fileNodes, Context context, int category) {
        // The category loaders run before sortFiles and outside its try, so an unknown category or
        // an unparsable stored value throws to the caller.
        sortFiles(fileNodes, loadCategorySortType(context, category), loadCategorySortMode(context, category));
    }
}
