/*
 * Connects FragmentSmbRoot's six view fields to views found by id in a given source, and releases
 * them later. bind creates a SmbRootBinding, whose constructor does every lookup at once. Its
 * unbind method nulls the same fields and then its own target reference, so a binding can be
 * cleared only once.
 */
package com.melsavio.filemanager.fragments;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentSmbRoot$$ViewBinder<T extends FragmentSmbRoot> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
		return new SmbRootBinding<>(target, finder, source);
	}

	public static class SmbRootBinding<T extends FragmentSmbRoot> implements Unbinder {
		public T target;

		public SmbRootBinding(T target, Finder finder, Object source) {
			this.target = target;

			// Each lookup is required, so a missing id or a view of another type fails here
			// instead of leaving a null field. The quoted string names the field in that failure.
			target.mClasNameText = finder.findRequiredViewAsType(source, R.id.clas_name_text, "field 'mClasNameText'", TextView.class);
			target.mClasSmbName = finder.findRequiredViewAsType(source, R.id.clas_smb_name, "field 'mClasSmbName'", LinearLayout.class);
			target.mClasSepNameLocation = finder.findRequiredViewAsType(source, R.id.clas_sep_name_location, "field 'mClasSepNameLocation'", DragLineImageView.class);
			target.mClasSmbAddress = finder.findRequiredViewAsType(source, R.id.clas_smb_address, "field 'mClasSmbAddress'", TextView.class);
			target.mClasNetworkLocation = finder.findRequiredViewAsType(source, R.id.clas_network_location, "field 'mClasNetworkLocation'", LinearLayout.class);
			target.mClassicalSmbContainer = finder.findRequiredViewAsType(source, R.id.classical_smb_container, "field 'mClassicalSmbContainer'", PRecyclerView.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			// A second call finds target already null and throws, so each binding must be unbound
			// exactly once.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.mClasNameText = null;
			target.mClasSmbName = null;
			target.mClasSepNameLocation = null;
			target.mClasSmbAddress = null;
			target.mClasNetworkLocation = null;
			target.mClassicalSmbContainer = null;

			this.target = null;
		}
	}
}
