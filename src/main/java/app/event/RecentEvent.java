/*
 * Event carrying one int code, fixed by the constructor when the event is built.
 */
package app.event;

/**
 * Change of the phone home's recent-files block: 111 scroll to top, 222 show more, 333 collapse, 444 cleared.
 */
public class RecentEvent {
    public int type;

    public RecentEvent(int type) {
        this.type = type;
    }
}
