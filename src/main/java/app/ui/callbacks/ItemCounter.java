/*
 * Reports how many items exist and whether there are any.
 */
package app.ui.callbacks;

/**
 * 查询项目数量
 */
public interface ItemCounter {
    int getCount();
    boolean hasItems();
}
