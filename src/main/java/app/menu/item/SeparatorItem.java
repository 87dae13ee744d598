package app.menu.item;

import android.content.Context;
import android.view.View;

import app.layout.SpacedRow;

/**
 * A divider entry: getView creates one SpacedRow and reuses it, and being disabled it gets no
 * click listener from MenuPopup.
 */
public class SeparatorItem extends BaseMenuItem {

    public SeparatorItem() {

        super();
        this.itemType = 2;
        this.setId(-1);
        setEnabled(false);
    }

    @Override
    public View getView(Context context) {

        if (view == null) {
            view = new SpacedRow(context);
        }
        return view;
    }
}
