/*
 * Base adapter whose binding wires focus handling into every row: each onBindViewHolder gives the
 * row's view a new FocusChangeListener that holds that holder and position, then calls the
 * optional OnBindListener. When focus changes, FocusHelper.applyFocus runs on the view first, and
 * then focusListener, if one is set, is told the new state, holder and position. Subclasses supply
 * holder creation and item counts and call this bind to get the focus wiring and bind callback.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import focus.FocusCallback;
import focus.FocusHelper;

public abstract class BaseFocusAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public OnBindListener bindListener ;

    public BaseFocusAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The listener keeps the position from this bind, so a focus event reports the position of
        // the last bind rather than a position looked up when focus changes.
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(holder, position));
        if (bindListener != null ) {
            bindListener.onBind(holder , position);
        }
    }

    public void setBindListener(OnBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public interface OnBindListener{
        void onBind(RecyclerView.ViewHolder holder, int position);
    }

    // Item焦点变化时的回调。
    public OnItemFocusListener focusListener;

    public final class FocusChangeListener implements View.OnFocusChangeListener {
        public VH holder;
        public int position;

        public FocusChangeListener(VH holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            FocusHelper.applyFocus(v, hasFocus, new FocusCallback());
            // The field is read through a raw-typed static helper, so the listener's generic
            // holder type is not checked against VH.
            if (getFocusListener(BaseFocusAdapter.this) != null){
                getFocusListener(BaseFocusAdapter.this).onFocusChanged(hasFocus, holder, position);
            }

        }
    }

    public static OnItemFocusListener getFocusListener(BaseFocusAdapter adapter ){
        return adapter.focusListener;
    }

    public interface OnItemFocusListener<VH extends RecyclerView.ViewHolder> {
        void onFocusChanged(boolean hasFocus, VH holder, int position);
    }
}
