/*
 * Event carrying one int view mode, fixed by the constructor.
 */
package app.event;

/**
 * Asks the shown folder list to switch to the view mode chosen in the toolbar.
 */
public class ViewModeEvent {
    public int mode;

    public ViewModeEvent(int mode) {
        this.mode = mode;
    }
}
