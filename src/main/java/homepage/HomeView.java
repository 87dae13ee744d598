/*
 * Driven by HomeLoader, which calls setPresenter once and then showItems on the main thread with
 * each loaded list.
 */
package homepage;

import java.util.List;

import app.desktop2.FileNode;
import view.contract.BaseView;

/**
 * The Phoenix One local home as its loader sees it: the entries of the category grid.
 */
public interface HomeView extends BaseView<HomePresenter> {

    void showItems(List<FileNode> items);

    void onViewsCleared();
}
