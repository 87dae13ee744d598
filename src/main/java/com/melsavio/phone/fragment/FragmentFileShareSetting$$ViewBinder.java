/*
 * Connects FragmentFileShareSetting to its layout for ButterKnife. SettingBinder finds the
 * nickname field, avatar preview, avatar grid and two buttons in source, stores them in the
 * fragment, and sends clicks on cancel and positive to the fragment's onClick. It keeps the target
 * and both button views so unbind can clear the fields and listeners, and a second unbind throws.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentFileShareSetting$$ViewBinder<T extends FragmentFileShareSetting> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FragmentFileShareSetting$$ViewBinder.SettingBinder<>(target, finder, source);
    }

    /**
     * A null target marks this binding as cleared; the two view fields are kept so unbind can
     * detach their listeners.
     */
    public static class SettingBinder<T extends FragmentFileShareSetting> implements Unbinder {
        public T target;
        public View cancelView;
        public View positiveView;

        public SettingBinder(final T target, Finder finder, Object source) {
            this.target = target;
            target.mNicknameValue = finder.findRequiredViewAsType(source, R.id.nickname_value, "field 'mNicknameValue'", EditText.class);
            target.mAvatarVal = finder.findRequiredViewAsType(source, R.id.avatar_val, "field 'mAvatarVal'", CircleImageView.class);
            // Found as a plain view and then cast, so one lookup serves both the mCancel field and
            // the listener. A missing id or a non-Button view makes the lookup throw with the
            // quoted description.
            View view1 = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
            target.mCancel = (Button) finder.castView(view1, R.id.cancel, "field 'mCancel'");
            this.cancelView = view1;
            // Debounced, so a fast double tap on cancel or positive reaches onClick once. This
            // matters for positive, since saveSettings both saves and dismisses.
            view1.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            View view2 = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'onClick'");
            target.mPositive = (Button) finder.castView(view2, R.id.positive, "field 'mPositive'");
            this.positiveView = view2;
            view2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClick(clickedView);
                }
            });
            target.mAvatarGroup = finder.findRequiredViewAsType(source, R.id.avatar_group, "field 'mAvatarGroup'", GridView.class);
        }

        @Override
        public void unbind() {
            // Turns a repeated unbind into an explicit error rather than a null dereference.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.target.mNicknameValue = null;
                this.target.mAvatarVal = null;
                this.target.mCancel = null;
                this.target.mPositive = null;
                this.target.mAvatarGroup = null;
                // Detach before dropping the references so the buttons stop calling into the
                // fragment.
                this.cancelView.setOnClickListener(null);
                this.cancelView = null;
                this.positiveView.setOnClickListener(null);
                this.positiveView = null;
                this.target = null;
            }
        }
    }
}
