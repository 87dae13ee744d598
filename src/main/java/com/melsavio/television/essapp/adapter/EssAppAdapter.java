/*
 * Adapter for the regular app grid: every list entry is shown, each inflated from ess_app_item
 * into an EssAppItemHolder, with binding, click forwarding and progress tracking inherited from
 * BaseAdapter.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.holder.EssAppItemHolder;

public class EssAppAdapter extends BaseAdapter {
    public EssAppAdapter(Context context, EssContract.EssPresenter presenter) {
        super(context,presenter);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EssAppItemHolder(LayoutInflater.from(mContext).inflate(R.layout.ess_app_item, parent, false));
    }
}
