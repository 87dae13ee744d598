package app.ui.callbacks;

/**
 * 各种状态动作回调
 */
public interface ActionHandler {
    /**
     * Lifecycle-style hooks followed by state queries, none taking arguments.
     */
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy2();
    void onClose();
    void onReset();
    boolean isActive();
    boolean isEnabled();
    boolean isEmpty();
    boolean isBusy();
}
