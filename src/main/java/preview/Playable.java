package preview;

/**
 * Marks the content view of a preview page (FilePreviewPage.contentView).
 */
public interface Playable {
}
