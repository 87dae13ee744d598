/*
 * Adapter for the banner row, with the same binding, click forwarding and progress registration as
 * BaseAdapter, but items are inflated from ess_app_banner into EssBannerHolder and the item count
 * is capped.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.holder.EssBannerHolder;

public class EssBannerAdapter extends BaseAdapter {
    public EssBannerAdapter(Context context, EssContract.EssPresenter presenter) {
        super(context, presenter);
    }


    // The banner shows up to three items once data is present
    @Override
    public int getItemCount() {
        if (mAppDatas == null || mAppDatas.size() == 0) {
            return 0;
        }
        // With 5 entries this returns min(3, 5) = 3 and with 2 it returns 2, so only the first
        // entries of the list appear.
        return Math.min(3, mAppDatas.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EssBannerHolder(LayoutInflater.from(mContext).inflate(R.layout.ess_app_banner, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The super call performs initView, the click listener and registration in the progress
        // map.
        super.onBindViewHolder(holder, position);
        if (holder instanceof EssBannerHolder) {
        }
    }
}
