/*
 * Base holder for one EssApp item: its annotated view fields are bound when it is constructed, and
 * subclasses fill those views from an app in initView.
 */
package com.melsavio.television.essapp.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.melsavio.television.essapp.EssAppModel;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public EssAppModel.EssApp mEssApp;

    public BaseViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

    abstract public void initView(EssAppModel.EssApp essApp);
}
