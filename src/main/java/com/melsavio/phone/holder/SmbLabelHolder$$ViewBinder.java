/*
 * Fills and clears the three view fields of an SmbLabelHolder through ButterKnife's ViewBinder and
 * Unbinder interfaces. The SmbLabelHolderBinding constructor looks up the label text, clear button
 * and group container by id and stores them in the holder; unbind nulls them and throws on a
 * second call.
 */
package com.melsavio.phone.holder;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class SmbLabelHolder$$ViewBinder<T extends SmbLabelHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new SmbLabelHolder$$ViewBinder.SmbLabelHolderBinding(target,finder,source);
    }

    public static class SmbLabelHolderBinding<T extends SmbLabelHolder> implements Unbinder {
        public T target;

        public SmbLabelHolderBinding(T target,Finder finder,Object source){
            this.target = target;
            // Each lookup fails if the id is missing from source or the view has another class;
            // the quoted field name labels that failure.
            target.mLabelText = finder.findRequiredViewAsType(source, R.id.label_text, "field 'mLabelText'", TextView.class);
            target.mSmbClearRecent = finder.findRequiredViewAsType(source, R.id.smb_clear_recent, "field 'mSmbClearRecent'", ImageButton.class);
            target.mPhoneSmbGroup = finder.findRequiredViewAsType(source, R.id.phone_smb_group, "field 'mPhoneSmbGroup'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mLabelText = null;
            target.mSmbClearRecent = null;
            target.mPhoneSmbGroup = null;
            this.target = null;
        }
    }
}
