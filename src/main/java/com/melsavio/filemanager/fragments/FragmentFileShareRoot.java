/*
 * Fragment pane with send and receive buttons that both open FileShareActivity, using the
 * LAUNCH_TYPE extra to say which mode to start in. onCreateView inflates the layout and binds the
 * click handlers into onClick, and onDestroyView releases that binding.
 */
package com.melsavio.filemanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;

import app.classic.FileListFragment;

import app.util.UsageStats;

public class FragmentFileShareRoot extends FileListFragment {

    public FragmentFileShareRoot() {
        this.dragEnabled = false;
        this.isDirty = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_share_container, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @OnClick
    public void onClick(View view) {
        // Stays -1 when the clicked id is neither send nor receive; the activity is still launched
        // with that value.
        int LAUNCH_TYPE = -1;

        switch (view.getId()){
            case R.id.send:{
                UsageStats.clickEvent("ClassicalSendFile");
                LAUNCH_TYPE = 1;
                break;
            }
            case R.id.receive:{
                UsageStats.clickEvent("ClassicalReceiveFile");
                LAUNCH_TYPE = 0;
                break;
            }
        }

        // getContext() is the fragment's host context and is used both to build the intent and to
        // start it.
        Intent intent = new Intent(getContext(),FileShareActivity.class);
        intent.putExtra("LAUNCH_TYPE", LAUNCH_TYPE);
        getContext().startActivity(intent);
    }

    public Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
