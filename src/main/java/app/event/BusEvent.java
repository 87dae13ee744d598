/*
 * An event object whose single flag tells receivers whether to reset after a file change.
 */
package app.event;

/**
 * Posted when a dialog changed the files; reset closes the mode's menus.
 */
public class BusEvent {
    public boolean reset;

    public BusEvent(boolean reset) {
        this.reset = reset;
    }
}
