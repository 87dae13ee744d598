/*
 * Connects FragmentFileShareSchedule to its layout for ButterKnife. bind hands the finder, target
 * and view source to ScheduleBinder. Its constructor looks up each view by id, stores it in the
 * fragment's matching field, and hooks five buttons so a click goes to the fragment's onClick. The
 * binder keeps the target and those five button views, so unbind can later clear the fragment's
 * view fields and detach the listeners. The lifecycle is bind once, then unbind once; a second
 * unbind throws.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentFileShareSchedule$$ViewBinder<T extends FragmentFileShareSchedule> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The returned Unbinder is what undoes this binding, and its fields remember which views
        // got listeners.
        return new FragmentFileShareSchedule$$ViewBinder.ScheduleBinder<>(target, finder, source);
    }

    /**
     * Holds just enough state to reverse one binding: the fragment and the five clickable views. A
     * null target marks the binding as already cleared.
     */
    public static class ScheduleBinder<T extends FragmentFileShareSchedule> implements Unbinder {
        public T target;
        public View cancelView;
        public View openDirView;
        public View receiveDoneView;
        public View retryFailView;
        public View sendDoneView;

        public ScheduleBinder(final T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType throws an exception naming the quoted field when the id is
            // missing from source or the view is not of the given class. A layout change therefore
            // surfaces here rather than as a later null pointer.
            target.mProgress = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", DonutProgress.class);
            target.mDesc1 = finder.findRequiredViewAsType(source, R.id.desc1, "field 'mDesc1'", TextView.class);
            target.mDesc2 = finder.findRequiredViewAsType(source, R.id.desc2, "field 'mDesc2'", TextView.class);
            target.mDesc3 = finder.findRequiredViewAsType(source, R.id.desc3, "field 'mDesc3'", TextView.class);
            // Buttons that also take clicks are first found as plain views. The same View can then
            // be cast into the field and kept in the binder for unbind, and the description covers
            // both uses in any error message.
            View view1 = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
            target.mCancel = (Button) finder.castView(view1, R.id.cancel, "field 'mCancel'");
            this.cancelView = view1;
            // DebouncingOnClickListener drops a click that arrives while an earlier one is still
            // pending, so a quick double tap reaches onClick once. Every button here forwards to
            // the same target.onClick, which tells them apart by view id.
            view1.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            target.mAvatar = finder.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", CircleImageView.class);
            View view2 = finder.findRequiredView(source, R.id.open_dir, "field 'mOpenDir' and method 'onClick'");
            target.mOpenDir = (Button) finder.castView(view2, R.id.open_dir, "field 'mOpenDir'");
            this.openDirView = view2;
            view2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            View view3 = finder.findRequiredView(source, R.id.receive_done, "field 'mReceiveDone' and method 'onClick'");
            target.mReceiveDone = (Button) finder.castView(view3, R.id.receive_done, "field 'mReceiveDone'");
            this.receiveDoneView = view3;
            view3.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            target.mReceiveSuccessButtons = finder.findRequiredViewAsType(source, R.id.receive_success_buttons, "field 'mReceiveSuccessButtons'", LinearLayout.class);
            View view4 = finder.findRequiredView(source, R.id.retry_fail, "field 'mRetryFail' and method 'onClick'");
            target.mRetryFail = (Button) finder.castView(view4, R.id.retry_fail, "field 'mRetryFail'");
            this.retryFailView = view4;
            view4.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            View view5 = finder.findRequiredView(source, R.id.send_done, "field 'mSendDone' and method 'onClick'");
            target.mSendDone = (Button) finder.castView(view5, R.id.send_done, "field 'mSendDone'");
            this.sendDoneView = view5;
            view5.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            target.mSendSuccessButtons = finder.findRequiredViewAsType(source, R.id.send_success_buttons, "field 'mSendSuccessButtons'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            // A null target means unbind already ran; the check turns a second call into an
            // explicit error instead of a null dereference on the stored views.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // Nulling the fragment's fields lets the old view hierarchy go while the fragment
                // instance lives on. Later view access then takes the fragment's null checks, such
                // as those in refreshItems and isSelectionMode.
                this.target.mProgress = null;
                this.target.mDesc1 = null;
                this.target.mDesc2 = null;
                this.target.mDesc3 = null;
                this.target.mCancel = null;
                this.target.mAvatar = null;
                this.target.mOpenDir = null;
                this.target.mReceiveDone = null;
                this.target.mReceiveSuccessButtons = null;
                this.target.mRetryFail = null;
                this.target.mSendDone = null;
                this.target.mSendSuccessButtons = null;
                // Listeners are removed before the references are dropped so the buttons no longer
                // call back into the fragment.
                this.cancelView.setOnClickListener(null);
                this.cancelView = null;
                this.openDirView.setOnClickListener(null);
                this.openDirView = null;
                this.receiveDoneView.setOnClickListener(null);
                this.receiveDoneView = null;
                this.retryFailView.setOnClickListener(null);
                this.retryFailView = null;
                this.sendDoneView.setOnClickListener(null);
                this.sendDoneView = null;
                // Cleared last because it is the flag the guard above reads.
                this.target = null;
            }
        }
    }
}
