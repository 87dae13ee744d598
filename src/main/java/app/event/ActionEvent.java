/*
 * An event object that carries one integer action code from the status bar to its listeners.
 */
package app.event;

/**
 * A status-bar action was taken; action 1 gives the folder list the focus back.
 */
public class ActionEvent {
    public int action;

    public ActionEvent(int action) {
        this.action = action;
    }
}
