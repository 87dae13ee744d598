/*
 * View half of a view-presenter pair: accepts its presenter, exposes its Activity.
 */
package view.contract;

import android.app.Activity;

public interface BaseView<T> {

    void setPresenter(T presenter);

    Activity getActivity();
}
