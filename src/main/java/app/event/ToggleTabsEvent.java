package app.event;

/**
 * Asks the mode tab bar to flip between shown and hidden.
 */
public class ToggleTabsEvent {
}
