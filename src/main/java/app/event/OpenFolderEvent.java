/*
 * Event object holding one open flag, set once by the constructor.
 */
package app.event;

/**
 * Posted when a recent file's folder is opened from the phone home.
 */
public class OpenFolderEvent {
    public boolean open;

    public OpenFolderEvent(boolean open) {
        this.open = open;
    }
}
