/*
 * Renders a section label row and forwards clicks on it to a LabelClickListener.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.DiskItem;
import com.melsavio.phone.core.CloudLabelItem;
import com.melsavio.phone.listener.LabelClickListener;

public class CloudLabelHolder extends BaseHolder {

    @BindView(R.id.label_text)
    TextView labelText;

    public CloudLabelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Context context, final DiskItem item, boolean highlight, final LabelClickListener listener) {
        // Items other than CloudLabelItem leave the row unchanged, including any text and click
        // handler from an earlier bind.
        if (item instanceof CloudLabelItem) {
            labelText.setText(((CloudLabelItem) item).title);
            // highlight picks the down_disable icon, otherwise arrow_right_fat;
            // setCompoundDrawables draws nothing unless bounds are set, hence the explicit bounds
            // from the drawable's minimum size.
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, highlight ? R.drawable.down_disable : R.drawable.arrow_right_fat);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            labelText.setCompoundDrawables(drawable, null, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is only used at click time, so a null listener shows up on a
                    // tap rather than during bind.
                    listener.onLabelClick((CloudLabelItem) item);
                }
            });
        }
    }
}
