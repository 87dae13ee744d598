/*
 * Per-position select, deselect and toggle events, plus a full reset.
 */
package app.ui.callbacks;

/**
 * 选中状态变化回调
 */
public interface SelectionListener {
    void onSelect(int position);
    void onDeselect(int position);
    void onToggle(int position);
    void reset();
}
