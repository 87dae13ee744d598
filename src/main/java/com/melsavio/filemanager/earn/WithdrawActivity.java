/*
 * Withdrawal overview screen: shows the coin balance and its cash value, and offers four fixed
 * cash options of 5, 10, 20 and 50. onCreate binds the views, gives each option a
 * CashClickListener, registers a local receiver and loads the balance. An option either opens a
 * not-enough-coins dialog or starts PaypalAccountActivity with the chosen amount; after a
 * successful withdrawal there, its ACTION_REAL_WITHDRAW broadcast makes this screen reload the
 * balance.
 */
package com.melsavio.filemanager.earn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.text.DecimalFormat;
import java.util.Map;

import dialog.WithdrawDialogs;

public class WithdrawActivity extends AppCompatActivity {

    /**
     * Last fetched balance in coins; it stays 0 until loadCoinBalance succeeds, so clicks before
     * that always show the not-enough-coins dialog.
     */
    public int coinCount;
    public ImageView backButton;
    public TextView titleView;
    public TextView moneyCountView;
    public TextView coinCountView;
    public WithdrawItemView withdraw5View;
    public WithdrawItemView withdraw10View;
    public WithdrawItemView withdraw20View;
    public WithdrawItemView withdraw50View;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
     * whole life of the activity.
     */
    public RealWithdrawReceiver realWithdrawReceiver = new RealWithdrawReceiver();

    public final void setTransparentStatusBar() {
        Window window = getWindow();
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.earn_cash_bg));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_earn_withdraw);
        backButton = (ImageView) findViewById(R.id.image_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.text_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        moneyCountView = (TextView) findViewById(R.id.text_money_count);
        coinCountView = (TextView) findViewById(R.id.text_coin_count);
        withdraw5View = (WithdrawItemView) findViewById(R.id.withdraw_5);
        withdraw5View.setOnClickListener(new CashClickListener(5));
        withdraw5View.setCash(5);
        withdraw10View = (WithdrawItemView) findViewById(R.id.withdraw_10);
        withdraw10View.setOnClickListener(new CashClickListener(10));
        withdraw10View.setCash(10);
        withdraw20View = (WithdrawItemView) findViewById(R.id.withdraw_20);
        withdraw20View.setOnClickListener(new CashClickListener(20));
        withdraw20View.setCash(20);
        withdraw50View = (WithdrawItemView) findViewById(R.id.withdraw_50);
        withdraw50View.setOnClickListener(new CashClickListener(50));
        withdraw50View.setCash(50);


        IntentFilter filter = new IntentFilter("ACTION_REAL_WITHDRAW");
        LocalBroadcastManager.getInstance(this).registerReceiver(realWithdrawReceiver, filter);
        loadCoinBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(realWithdrawReceiver);
    }

    public class CashClickListener implements View.OnClickListener {

        public int cashCount;

        public CashClickListener(int count) {
            this.cashCount = count;
        }

        @Override
        public void onClick(View view) {
            // One cash unit needs 1,000,000 coins: choosing 5 with 4,999,999 coins shows the
            // dialog, while exactly 5,000,000 opens the account screen.
            if (coinCount < cashCount * 1000000) {
                WithdrawDialogs.showNotEnoughCoinsDialog(WithdrawActivity.this);
            } else {
                Intent intent = new Intent(WithdrawActivity.this, PaypalAccountActivity.class);
                // Same extra key that PaypalAccountActivity reads; it carries cash units, not
                // coins.
                intent.putExtra("com.melsavio.gameassistant.EXTRA_CHOOSE_CASH_COUNT", cashCount);
                startActivity(intent);
            }

        }
    }

    public final void loadCoinBalance() {
        // The view updates below are posted with runOnUiThread, so they run on the main thread
        // whichever thread calls onSuccess.
        EarnManager.getInstance().fetchCoins(FileManagerApplication.getInstance(), new EarnManager.EarnCallback() {
            @Override
            public void onSuccess(Map<String, String> respMap) {
                String coinString = respMap.get("coin");
                // A response without a coin entry leaves the previous balance and views unchanged;
                // a non-numeric value makes parseInt throw.
                if (coinString == null) {
                    return;
                }

                coinCount = Integer.parseInt(coinString);
                // Groups digits in threes and keeps up to five decimals: 12345678 coins show as
                // 12,345,678 and as money 12.34568.
                DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,###.#####");
                final double moneyCount =coinCount / 1000000.0;


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (coinCountView != null && moneyCountView != null) {
                            coinCountView.setText(decimalFormat.format(coinCount));

                            moneyCountView.setText(decimalFormat.format(moneyCount));
                        }
                    }
                });
            }

            @Override
            public void onError(int rspCode, String msg) {
                // Failures are only logged; the displayed balance keeps its last value.
                Log.e("WithdrawActivity", "updateCoinCash code:" + rspCode + " msg:" + msg);
            }
        });
    }

    public class RealWithdrawReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already matches only this action.
            if ("ACTION_REAL_WITHDRAW".equals(intent.getAction())) {
                loadCoinBalance();
            }
        }
    }
}
