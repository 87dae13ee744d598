package com.melsavio.phone.fragment;

import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import com.melsavio.filemanager.views.radar.CircleImageView;

import binding.TargetBinder;
import ui.binding.ViewFinder;

/**
 * Binds the five views of FragmentReceiveFile by id; no click listeners are attached.
 */
public class FragmentReceiveFile$$ViewBinder<T extends FragmentReceiveFile> implements TargetBinder<T> {
  @Override public Unbinder bind(ViewFinder finder, T target, Object source) {
    return new ReceiveFileBinding<T>(target, finder, source);
  }

  public static class ReceiveFileBinding<T extends FragmentReceiveFile> implements Unbinder {
    public T target;

    public ReceiveFileBinding(T target, ViewFinder finder, Object source) {
        this.target = target;

        target.mReceiverAvatar = finder.findViewAsType(source, R.id.receiver_avatar, "field 'mReceiverAvatar'", CircleImageView.class);
        target.mReceiverNickname = finder.findViewAsType(source, R.id.receiver_nickname, "field 'mReceiverNickname'", TextView.class);
        target.mMsg1 = finder.findViewAsType(source, R.id.msg1, "field 'mMsg1'", TextView.class);
        target.mReceiveFileMsg = finder.findViewAsType(source, R.id.receive_file_msg, "field 'mReceiveFileMsg'", TextView.class);
        target.mReceiveContainer = finder.findViewAsType(source, R.id.receive_container, "field 'mReceiveContainer'", ArcFrameLayout.class);
    }

    @Override public void unbind() {
      // Unbinding works once; a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing the fields stops the fragment from holding the destroyed view tree.
      target.mReceiverAvatar = null;
      target.mReceiverNickname = null;
      target.mMsg1 = null;
      target.mReceiveFileMsg = null;
      target.mReceiveContainer = null;

      target = null;
    }
  }
}
