package app.event;

/**
 * Posted when a read-only SMB file is opened after the user confirmed the prompt.
 */
public class ReadOnlyOpenEvent {
}
