/*
 * Binds five views of FragmentReceiveFile into its public fields by resource id and clears them
 * again. bind wraps the work in a ReceiveFileBinding, whose constructor does each required,
 * type-checked lookup against source. unbind nulls those fields and the binding's own target, so
 * calling unbind a second time throws IllegalStateException.
 */
package com.melsavio.phone.fragment;

import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class FragmentReceiveFile$$ViewBinder<T extends FragmentReceiveFile> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ReceiveFileBinding<T>(target, finder, source);
  }

  /**
   * Holds the target only between construction and unbind; a null target marks the binding as
   * already cleared.
   */
  public static class ReceiveFileBinding<T extends FragmentReceiveFile> implements Unbinder {
    public T target;

    public ReceiveFileBinding(T target, Finder finder, Object source) {
        this.target = target;

        // The quoted string names the field in the error raised when a required view is missing or
        // has another type.
        target.mReceiverAvatar = finder.findRequiredViewAsType(source, R.id.receiver_avatar, "field 'mReceiverAvatar'", CircleImageView.class);
        target.mReceiverNickname = finder.findRequiredViewAsType(source, R.id.receiver_nickname, "field 'mReceiverNickname'", TextView.class);
        target.mMsg1 = finder.findRequiredViewAsType(source, R.id.msg1, "field 'mMsg1'", TextView.class);
        target.mReceiveFileMsg = finder.findRequiredViewAsType(source, R.id.receive_file_msg, "field 'mReceiveFileMsg'", TextView.class);
        target.mReceiveContainer = finder.findRequiredViewAsType(source, R.id.receive_container, "field 'mReceiveContainer'", ArcFrameLayout.class);
    }

    @Override public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mReceiverAvatar = null;
      target.mReceiverNickname = null;
      target.mMsg1 = null;
      target.mReceiveFileMsg = null;
      target.mReceiveContainer = null;

      target = null;
    }
  }
}
