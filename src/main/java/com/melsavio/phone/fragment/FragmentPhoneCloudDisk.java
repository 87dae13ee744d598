/*
 * Shows the phone's disks in a three-column grid, with local disks first and then cloud folders,
 * each group under a full-width label row. onAttach takes the presenter and manager from the host
 * activity, and onCreate subscribes to AccountEvent on the RxBus. onCreateView binds the views and
 * calls refreshContainer, which rebuilds the item list and the adapter from presenter.loadItems().
 * Account events and onRefresh both go through refreshContainer, which does nothing while the view
 * is unbound. The subscription lasts from onCreate to onDestroy, across view recreation, while the
 * view bindings are released in onDestroyView.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.cloud.CloudCallback;
import com.melsavio.filemanager.cloud.CloudEvent;
import com.melsavio.filemanager.cloud.CloudInfo;
import com.melsavio.filemanager.cloud.CloudOperation;
import com.melsavio.filemanager.core.CloudAccount;
import com.melsavio.filemanager.core.CloudFolderItem;
import com.melsavio.filemanager.core.DiskItem;
import com.melsavio.filemanager.core.LocalDiskItem;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.interfaces.CloudManager;
import com.melsavio.filemanager.interfaces.DiskListener;
import com.melsavio.filemanager.interfaces.PhoneHost;
import com.melsavio.phone.adapter.CloudDiskAdapter;
import com.melsavio.phone.core.CloudLabelItem;
import com.melsavio.phone.presenter.DiskPresenter;
import com.melsavio.phone.bus.RxBus;
import com.melsavio.phone.bus.event.AccountEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneCloudDisk extends Fragment implements CloudCallback, FragmentContract.Listener {

    protected Unbinder unbinder;

    @BindView(R.id.cloud_container)
    RecyclerView cloudContainer;

    private CloudDiskAdapter adapter;
    private List<DiskItem> items;
    private Context context;
    private GridLayoutManager layoutManager;
    private DiskPresenter presenter;
    /**
     * Created in onCreate and ended in onDestroy, so it outlives every view created in between.
     */
    private Subscription subscription;
    private DiskListener listener;
    private CloudManager manager;

    /**
     * Created lazily on the first visible hint that finds an activity, then reused for every later
     * one.
     */
    private DialogCloudStopTips stopTipsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_cloud_disk, container, false);
        unbinder = ButterKnife.bind(this, view);
        refreshContainer();

        return view;
    }

    private void refreshContainer() {
        // Without a view there is nothing to rebuild; onCreateView rebuilds when the view returns.
        if (cloudContainer == null) {
            return;
        }
        // A fresh adapter and layout manager are created on every call; buildItems stores the
        // grouped list in the items field that the new adapter then receives.
        buildItems(presenter.loadItems());
        adapter = new CloudDiskAdapter(context, listener, presenter, manager);
        adapter.setItems(items);
        // The span count of 3 must equal the span returned for view type 0, so label rows fill a
        // whole line and single-column rows sit three to a line.
        layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans all three columns, view type 1 a single column
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    case 1:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        cloudContainer.setLayoutManager(layoutManager);
        cloudContainer.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the stop-tips dialog is shown; if no activity is
        // attached yet, none is created and nothing is shown.
        if (isVisibleToUser){
            if (stopTipsDialog == null && getActivity() != null){
                stopTipsDialog = new DialogCloudStopTips(getActivity());
            }
            if (stopTipsDialog != null) {
                stopTipsDialog.show();
            }
        }
    }

    private void subscribeEvents() {
        subscription = RxBus.getDefault().toObservable(AccountEvent.class)
                .a(AndroidSchedulers.mainThread())
                .a(new Action1() {
                    @Override
                    public void call(Object object) {
                        // Every AccountEvent arriving on the bus is cast and passed to
                        // handleEvent.
                        handleEvent((AccountEvent) object);
                    }

                    public void handleEvent(AccountEvent event) {
                        // A refresh event only rebuilds; otherwise the account is removed through
                        // the presenter before the rebuild, so the rebuilt list is loaded after
                        // the removal.
                        if (event.refresh) {
                            refreshContainer();
                        } else {
                            presenter.removeCloud(new CloudAccount(event.accountId));
                            refreshContainer();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery so that refreshContainer is no longer called for a destroyed
        // fragment.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Splits the input into local disks and cloud folders, keeping their order within each group,
     * and drops any other item type. A null input, an empty one, or one with neither type leaves
     * an empty list. For example [cloudA, local1, cloudB] becomes [label(2), local1, label(1),
     * cloudA, cloudB]; a group with no members gets no label.
     */
    private void buildItems(List<DiskItem> items) {
        this.items = new ArrayList<>();
        List<DiskItem> clouds = new ArrayList<>();
        List<DiskItem> localDisk = new ArrayList<>();
        if (items != null) {
            for (DiskItem item : items) {
                if (item instanceof CloudFolderItem) {
                    CloudFolderItem folderItem = (CloudFolderItem) item;
                    // Each cloud folder reports back to this fragment as its CloudCallback.
                    folderItem.setCallback(this);
                    clouds.add(item);
                } else if (item instanceof LocalDiskItem) {
                    localDisk.add(item);
                }
            }
        }
        if (localDisk.size() != 0) {
            this.items.add(new CloudLabelItem(2));
            this.items.addAll(localDisk);
        }
        if (clouds.size() != 0) {
            this.items.add(new CloudLabelItem(1));
            this.items.addAll(clouds);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // presenter and manager are set only when the host implements PhoneHost; refreshContainer
        // depends on presenter.
        if (context instanceof PhoneHost) {
            this.presenter = ((PhoneHost) context).getPresenter();
            this.manager = ((PhoneHost) context).getManager();
        }
    }

    public void setListener(DiskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCloudEvent(CloudEvent event, CloudInfo cloudInfo, Object data) {
    }

    @Override
    public void onCloudOperation(CloudOperation operation, Object data) {
    }

    @Override
    public void onRefresh() {
        refreshContainer();
    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls cloudContainer, which makes later refreshContainer calls return early
        // until onCreateView binds again.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
