/*
 * Event with one flag. The no-argument constructor leaves refreshing false, the same as the rename
 * or directory-change case.
 */
package app.event;

/**
 * Asks the shown folder list to reload. refreshing is true after a new folder was made and false
 * after a rename or a directory change, which also closes the edit menus.
 */
public class RefreshEvent {
    public boolean refreshing;

    public RefreshEvent() {
    }

    public RefreshEvent(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
