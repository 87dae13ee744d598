package app.ui.callbacks;

/**
 * 各种状态动作回调
 */
public interface ActionHandler {
    /**
     * Edit and option bar hooks followed by state queries, none taking arguments.
     */
    void hideAllMenus();
    void showOptionMenu();
    void hidePhoneEditMenu();
    void hideEditAndOptionMenus();
    void onDestroy2();
    void onClose();
    void onReset();
    boolean isActive();
    boolean isEnabled();
    boolean isEmpty();
    boolean isBusy();
}
