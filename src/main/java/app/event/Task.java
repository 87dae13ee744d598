/*
 * Event carrying one folder path, set once when the event is built.
 */
package app.event;

/**
 * Posted when files arrived in a folder (path); the Phoenix One mode reloads it if it is shown.
 */
public class Task {
    public String path;

    public Task(String path) {
        this.path = path;
    }
}
