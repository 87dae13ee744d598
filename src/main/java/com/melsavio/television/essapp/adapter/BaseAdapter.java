/*
 * Base RecyclerView adapter that binds a list of EssApp entries to holders and keeps a map from
 * each bound holder's app_id to that holder, so download progress and install status can be pushed
 * to the visible item by app_id. onBindViewHolder fills the holder, sets a click listener that
 * forwards the item to the presenter, and registers the holder; onViewRecycled removes it again.
 * hideDownloadView, refreshItem, refreshProgress and setStatus look the holder up by app_id and do
 * nothing when that app is not currently registered. Subclasses supply onCreateViewHolder.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.television.essapp.EssAppModel;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.holder.BaseViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.tv.TvAppHelper;

public abstract class BaseAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by reference in setAppData; a null list counts as zero items.
     */
    public List<EssAppModel.EssApp> mAppDatas;
    /**
     * Receives the clicked item from every bound holder.
     */
    public EssContract.EssPresenter mEssPresenter;
    public Context mContext;
    // Holders currently bound, keyed by app_id
    public Map<String, EssContract.EssAppProgressInterface> mAppItemProgressContainer;

    public BaseAdapter(Context context, EssContract.EssPresenter presenter) {
        mContext = context;
        // A second holder bound with the same app_id replaces the earlier entry, so at most one
        // holder per app receives updates.
        mAppItemProgressContainer = new LinkedHashMap<>();
        mEssPresenter = presenter;
    }

    @Override
    public int getItemCount() {
        if (mAppDatas == null || mAppDatas.size() == 0) {
            return 0;
        }
        return mAppDatas.size();
    }

    public void hideDownloadView(String app_id) {
        EssContract.EssAppProgressInterface holder = mAppItemProgressContainer.get(app_id);
        if (holder != null) {
            holder.hideDownloadView();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).initView(mAppDatas.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEssPresenter.clickItem(mAppDatas.get(position));
                }
            });
        }
        // Registration must come after initView, because getKey returns the app that initView
        // stores; read earlier, it would still be null or the previous item.
        if (holder instanceof EssContract.EssAppProgressInterface) {
            mAppItemProgressContainer.put(((EssContract.EssAppProgressInterface) holder).getKey().app_id, (EssContract.EssAppProgressInterface) holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // getKey is null for a holder that was never bound, so nothing is removed in that case.
        if (holder instanceof EssContract.EssAppProgressInterface) {
            EssAppModel.EssApp key = ((EssContract.EssAppProgressInterface) holder).getKey();
            if (key != null) {
                mAppItemProgressContainer.remove(key.app_id);
            }
        }
    }

    public void refreshItem(String app_id) {
        EssContract.EssAppProgressInterface holder = mAppItemProgressContainer.get(app_id);
        if (holder != null) {
            // The state is read fresh from TvAppHelper rather than passed in, then routed through
            // setStatus, which repeats the lookup by app_id.
            int now = TvAppHelper.getInstallState(holder.getKey());
            setStatus(app_id, now);
        }
    }

    public void refreshProgress(String app_id, int progress) {
        EssContract.EssAppProgressInterface holder = mAppItemProgressContainer.get(app_id);
        if (holder != null) {
            holder.setProgress(progress);
        }
    }

    public void setStatus(String app_id, int status) {
        EssContract.EssAppProgressInterface holder = mAppItemProgressContainer.get(app_id);
        if (holder != null) {
            holder.setStatus(status);
        }
    }

    /**
     * No notify call is made here, so the RecyclerView shows the new list only after a notify call
     * elsewhere.
     */
    public void setAppData(List<EssAppModel.EssApp> datas) {
        mAppDatas = datas;
    }
}
