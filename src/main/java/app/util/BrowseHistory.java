/*
 * Keeps a back and forward history of tab and page pairs, where index marks the current entry and
 * -1 means empty. record appends after cutting off any entries ahead of index, so going back and
 * then recording discards the forward pages. back and forward only move index and return the entry
 * there, or null at either end.
 */
package app.util;

import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.ui.adapter.NavigationAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrowseHistory {

    public List<HistoryEntry> entries = new ArrayList<>();
    public int index = -1;


    public void record(NavigationAdapter.NavItem navItem, FileNode navNode) {
        if (index >= 0 && navNode.equals(entries.get(index).page)) {
            return;
        }
        if (index >= 0 && !isAtLatest()) {
            entries.subList(index + 1, entries.size()).clear();
        }
        if (navNode instanceof VirtualChildFile) {
            //对于连续的VirtualChildFile，只保留最后一个
            int sameTypeStartIndex = -1;
            // Walks back from the current entry over the unbroken run of VirtualChildFile pages.
            // For example, pages [A, V1, V2] at index 2 give a start of 1, so the run is cleared
            // to [A] and adding V3 makes [A, V3].
            int i = index;
            while (i >= 0) {
                FileNode page = entries.get(i).page;
                if (page instanceof VirtualChildFile) {
                    sameTypeStartIndex = i;
                } else {
                    break;
                }
                i--;
            }
            if (sameTypeStartIndex >= 0) {
                entries.subList(sameTypeStartIndex, entries.size()).clear();
            }
        }
        entries.add(new HistoryEntry(navItem, navNode));
        // The check runs after the add, so the list holds at most 29 entries: adding a 30th drops
        // the oldest.
        if (entries.size() >= 30) {
            entries.remove(0);
        }
        index = entries.size() - 1;
    }

    public HistoryEntry back() {
        if (index - 1 >= 0) {
            return entries.get(--index);
        } else {
            return null;
        }
    }

    public HistoryEntry forward() {
        if (index + 1 < entries.size()) {
            return entries.get(++index);
        } else {
            return null;
        }
    }

    public HistoryEntry current() {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean isAtLatest() {
        return index == entries.size() - 1;
    }


    public boolean isAtStart() {
        return index == 0;
    }


    public static class HistoryEntry {
        public NavigationAdapter.NavItem tab;
        public FileNode page;

        public HistoryEntry(NavigationAdapter.NavItem tab, FileNode navNode) {
            this.tab = tab;
            this.page = navNode;
        }
    }
}
