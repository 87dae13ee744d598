/*
 * start registers this loader with the view and runs load. load calls
 * HomeEntryProvider.listChildren(false) on an RxJava io thread and passes the result to
 * view.showItems on the Android main thread. Each load starts a new subscription that is not kept.
 * A failure is only logged, and the view gets no call.
 */
package homepage;

import java.util.List;

import app.desktop2.FileNode;
import app.navigation.HomeEntryProvider;
import app.util.Logger2;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter of the Phoenix One local home: lists the home root (storage, folders, volumes and
 * categories with their counts) on an io thread and shows the list on the main thread.
 */
public class HomeLoader implements HomePresenter {
    public HomeView view;

    public HomeLoader(HomeView view) {
        this.view = view;
    }

    public void start() {
        // The presenter is handed over first, so the view can call load again itself.
        view.setPresenter(this);
        load();
    }

    @Override
    public void load() {
        Observable.fromCallable(() -> new HomeEntryProvider().listChildren(false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FileNode>>() {
                    @Override
                    public void call(List<FileNode> items) {
                        view.showItems(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logger2.error("HomeLoader", "home list failed", e);
                    }
                });
    }
}
