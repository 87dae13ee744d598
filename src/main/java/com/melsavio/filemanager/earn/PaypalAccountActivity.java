/*
 * Screen where the user enters an account for a chosen cash amount and submits a withdrawal.
 * onCreate reads the amount from the launching intent, converts it to coins at one million per
 * unit, and wires the views: the withdraw button stays disabled until the account field has text,
 * and a click opens a confirm dialog whose confirm action calls submitWithdraw. A successful
 * withdrawal broadcasts ACTION_REAL_WITHDRAW, which WithdrawActivity listens for, and then closes
 * this screen.
 */
package com.melsavio.filemanager.earn;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavio.filemanager.R;

import java.util.Map;

import dialog.WithdrawDialogs;

public class PaypalAccountActivity extends AppCompatActivity {

    public int cashCount;
    public int cashAmountMicros;
    public ImageView iconBack;
    public TextView titleView;
    public TextView accountInput;
    public TextView withdrawButton;


    /**
     * Called in onCreate before setContentView; colors the status bar with earn_cash_bg.
     */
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
        // WithdrawActivity puts the chosen amount under this key; a missing extra yields -1, which
        // triggers finish.
        cashCount = getIntent().getIntExtra("com.melsavio.gameassistant.EXTRA_CHOOSE_CASH_COUNT", -1);
        if (cashCount < 0) {
            finish();
        }
        // One cash unit equals 1,000,000 coins, so 5 becomes 5,000,000; int arithmetic keeps this
        // exact for counts up to 2147.
        cashAmountMicros = cashCount * 1000000;
        setTransparentStatusBar();
        setContentView(R.layout.activity_earn_paypal_acc);
        iconBack = (ImageView) findViewById(R.id.image_back);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.text_title);
        // The title closes the screen too, like the back icon.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        accountInput = (TextView) findViewById(R.id.edit_account);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button tracks the field: typing the first character enables it, deleting the
                // last disables it. withdrawButton is only read when text changes, after it has
                // been assigned below.
                if (editable.length() > 0) {
                    withdrawButton.setEnabled(true);
                } else {
                    withdrawButton.setEnabled(false);
                }

            }
        });

        withdrawButton = (TextView) findViewById(R.id.text_real_withdraw);
        withdrawButton.setText(getString(R.string.withdraw_count, "" + cashCount));
        // Starts disabled because the account field begins empty and the watcher only reacts to
        // later changes.
        withdrawButton.setEnabled(false);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time; an empty field shows an error toast instead of the
                // dialog.
                if (TextUtils.isEmpty(accountInput.getText())) {
                    Toast.makeText(PaypalAccountActivity.this, "Account Info Error", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog shows the amount as dollars and the raw account text;
                    // submitWithdraw runs only from its confirm click.
                    WithdrawDialogs.showWithdrawConfirmDialog(PaypalAccountActivity.this,
                            "$" + cashCount,
                            accountInput.getText().toString(),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitWithdraw();
                        }
                    });
                }
            }
        });
    }

    public final void submitWithdraw() {
        // Sends the account text and the coin amount. On success, the broadcast makes
        // WithdrawActivity reload its balance before this screen closes. Errors show a toast.
        EarnManager.getInstance().withdrawCoins(this, accountInput.getText().toString(), cashAmountMicros, new EarnManager.EarnCallback() {
            @Override
            public void onSuccess(Map<String, String> respMap) {
                WithdrawDialogs.showWithdrawSuccessDialog(PaypalAccountActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalBroadcastManager.getInstance(PaypalAccountActivity.this)
                                .sendBroadcast(new Intent("ACTION_REAL_WITHDRAW"));
                        finish();
                    }
                });
            }

            @Override
            public void onError(int rspCode, String msg) {
                // rspCode and msg are not shown; every failure gives the same short toast and the
                // screen stays open for another try.
                Toast.makeText(PaypalAccountActivity.this, "Withdraw Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
