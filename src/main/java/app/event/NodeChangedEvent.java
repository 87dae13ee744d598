package app.event;

/**
 * Asks the classic file lists to redraw their items.
 */
public class NodeChangedEvent {
}
