/*
 * Fills and clears the three view fields of an SmbFileHolder through ButterKnife's ViewBinder and
 * Unbinder interfaces. The SmbFileHolderBinding constructor looks up the icon, name and address
 * views by id and stores them in the holder; unbind nulls them and throws on a second call.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class SmbFileHolder$$ViewBinder<T extends SmbFileHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new SmbFileHolder$$ViewBinder.SmbFileHolderBinding(target,finder,source);
    }

    public static class SmbFileHolderBinding<T extends SmbFileHolder> implements Unbinder {
        public T target;

        public SmbFileHolderBinding(T target,Finder finder,Object source){
            this.target = target;
            // Each lookup fails if the id is missing or the view has another class; the quoted
            // field name labels that failure.
            target.mSmbChildIcon = finder.findRequiredViewAsType(source, R.id.smb_child_icon, "field 'mSmbChildIcon'", ImageView.class);
            target.mSmbChileName = finder.findRequiredViewAsType(source, R.id.smb_chile_name, "field 'mSmbChileName'", TextView.class);
            target.mSmbChileAddr = finder.findRequiredViewAsType(source, R.id.smb_chile_addr, "field 'mSmbChileAddr'", TextView.class);
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mSmbChildIcon = null;
            target.mSmbChileName = null;
            target.mSmbChileAddr = null;
            this.target = null;
        }
    }
}
