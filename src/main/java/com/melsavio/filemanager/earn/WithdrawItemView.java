/*
 * Compound view for one withdrawal option: it inflates its own layout into itself on construction,
 * and setCash fills in the cash amount and the matching coin price.
 */
package com.melsavio.filemanager.earn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import java.text.NumberFormat;

public class WithdrawItemView extends FrameLayout {

    public TextView cashCountView;
    public TextView coinCountView;
    public ImageView paypalIcon;

    public WithdrawItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        inflate(getContext(), R.layout.item_withdraw_view, this);
        cashCountView = (TextView) findViewById(R.id.text_cash_count);
        coinCountView = (TextView) findViewById(R.id.text_coin_count);
        paypalIcon = (ImageView) findViewById(R.id.image_paypal);
    }

    public void setCash(int cashCount) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Coins are cash times 1,000,000, formatted with the default locale's grouping, so 20
        // shows as 20,000,000 where commas group digits.
        String coinContent = numberFormat.format(cashCount * 1000000);
        coinCountView.setText(coinContent);
        cashCountView.setText(String.valueOf(cashCount));
    }
}
