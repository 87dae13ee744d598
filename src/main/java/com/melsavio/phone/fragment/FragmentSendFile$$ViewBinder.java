/*
 * Binds the FragmentSendFile layout's views to the fragment's fields and routes clicks on the
 * retry, cancel and receive-file views to its onClick. bind returns a BindingHolder that does
 * every lookup in its constructor. Each description string is the text ButterKnife uses in the
 * error thrown when a required view is missing. unbind nulls every bound field, detaches the three
 * listeners and clears the target, so a second unbind throws IllegalStateException.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import de.hdodenhof.circleimageview.CircleImageView;
import com.melsavio.filemanager.views.radar.RandomTextView;

import butterknife.internal.DebouncingOnClickListener;
import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class FragmentSendFile$$ViewBinder<T extends FragmentSendFile> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    return new FragmentSendFile$$ViewBinder.BindingHolder<>(target, finder, source);
  }

  public static class BindingHolder<T extends FragmentSendFile> implements Unbinder {
    public T target;
    /**
     * The three clickable views are kept so unbind can remove their listeners; the receive-file
     * view has no matching field on the target.
     */
    public View retryView;
    public View cancelView;
    public View receiveView;

    public BindingHolder(T target, Finder finder, Object source) {
      this.target = target;

      target.mRandomView = finder.findRequiredViewAsType(source, R.id.random_view, "field 'mRandomView'", RandomTextView.class);
      target.mProgressTips = finder.findRequiredViewAsType(source, R.id.progress_tips, "field 'mProgressTips'", TextView.class);
      target.mProgressContainer = finder.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", LinearLayout.class);
      // Retry is both a field and a click target, so it is found untyped once and then cast, and
      // that single lookup serves both uses.
      View view = finder.findRequiredView(source, R.id.retry, "field 'mRetry' and method 'onClick'");
      target.mRetry = (Button) finder.castView(view, R.id.retry, "field 'mRetry'");
      retryView = view;
      (view).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });

      target.mRetryContainer = finder.findRequiredViewAsType(source, R.id.retry_container, "field 'mRetryContainer'", LinearLayout.class);
      target.mSenderAvatar = finder.findRequiredViewAsType(source, R.id.sender_avatar, "field 'mSenderAvatar'", CircleImageView.class);
      target.mSenderNickname = finder.findRequiredViewAsType(source, R.id.sender_nickname, "field 'mSenderNickname'", TextView.class);
      target.mSendContainer = finder.findRequiredViewAsType(source, R.id.send_container, "field 'mSendContainer'", ArcFrameLayout.class);
      target.mProgress = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ImageView.class);
      view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
      target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
      cancelView = view;
      (view).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });

      target.mInvitation = finder.findRequiredViewAsType(source, R.id.invitation_btn, "field 'mInvitation'", TextView.class);
      target.mFailImg = finder.findRequiredViewAsType(source, R.id.fail_img, "field 'mFailImg'", ImageView.class);
      // This view is bound only for its click; no field of the target receives it.
      view = finder.findRequiredView(source, R.id.receive_file, "method 'onClick'");
      this.receiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      // The target doubles as the bound flag: it is null only after a completed unbind.
      T target = this.target;
      if(target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      } else {
        target.mRandomView = null;
        target.mProgressTips = null;
        target.mProgressContainer = null;
        target.mRetry = null;
        target.mRetryContainer = null;
        target.mSenderAvatar = null;
        target.mSenderNickname = null;
        target.mSendContainer = null;
        target.mProgress = null;
        target.mCancel = null;
        target.mInvitation = null;
        target.mFailImg = null;
        // Removing the listeners drops the views' references to the fragment held by the anonymous
        // listeners.
        retryView.setOnClickListener(null);
        retryView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        receiveView.setOnClickListener(null);
        receiveView = null;
        this.target = null;
      }
    }
  }
}
