/*
 * Contract for a file browsing view. It covers lifecycle and back handling, load start and
 * progress, and the current and root items. It also covers sorting, refresh, search, breadcrumb
 * display, and state queries such as loading, ready, empty or multi-select. It declares signatures
 * only.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

import com.melsavio.filemanager.views.Crumb;

import java.util.List;

/**
 * 通用浏览器 View 接口
 */
public interface BrowserView {
    boolean isVisible();
    boolean isScrolling();
    void showItem(FileNode item, boolean requestFocus);
    void onResumeView();
    void onBackPressed();
    void cancelPending();
    void onAttach();
    void setCurrentItem(FileNode item);
    boolean setSortAscending(boolean ascending);
    void onLoadStart();
    void setProgress(int progress);
    FileNode getRootItem();
    int getCount();
    void refresh();
    boolean isSearching();
    boolean isEmptyView();
    boolean isLoading();
    boolean isReady();
    FileNode getCurrentItem();
    boolean isRoot();
    void showCrumbs(String path, List<Crumb.CrumbItem> crumbs);
    boolean isMultiSelect();
    boolean isFocused();
    void startSearch();
}
