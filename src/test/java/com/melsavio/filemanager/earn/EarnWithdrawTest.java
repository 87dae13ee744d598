/*
 * Starts an EarnServer on a loopback port and points UpdateSdk at it, so WithdrawActivity and
 * PaypalAccountActivity talk to a local server with a known balance. startServer and stopServer
 * give each test a server of its own. The test tries the larger amount first and expects a dialog
 * with no screen started. It then withdraws the smaller amount through the PayPal screen's confirm
 * and success dialogs. Finally it waits for the withdraw screen, which is still alive, to show the
 * lower coin count.
 */
package com.melsavio.filemanager.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.update.UpdateSdk;
import server.EarnServer;

/**
 * Withdrawing coins against the stand-in earn server on loopback: an amount above the balance
 * shows the not-enough dialog; one within it goes through the PayPal screen and lowers the
 * balance the withdraw screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnWithdrawTest {
    private EarnServer server;

    @Before
    public void startServer() throws Exception {
        // The server starts with 12,000,000 coins; the same encrypt key is given to the SDK below,
        // so both sides use one key.
        server = new EarnServer(12000000, "0123456789abcdef");
        server.start();
        // Configured after start, because the base URL needs the port the server actually bound.
        UpdateSdk.newBuilder(RuntimeEnvironment.getApplication())
                .setBaseUrl("http://127.0.0.1:" + server.getListeningPort())
                .setApiKey("test").setEncryptKey("0123456789abcdef").build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withdrawsWithinTheBalanceOnly() {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TextView coins = withdraw.findViewById(R.id.text_coin_count);
        // The balance arrives asynchronously and is shown with thousands separators.
        waitFor(() -> "12,000,000".equals(coins.getText().toString()));

        // The balance is 12,000,000, and $10 costs 10,000,000 as the final count shows, so $20
        // would need 20,000,000 and the not-enough dialog appears.
        withdraw.findViewById(R.id.withdraw_20).performClick();
        assertEquals(withdraw.getString(R.string.withdraw_not_enough_coins), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The rejected amount must not open the PayPal screen.
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());

        withdraw.findViewById(R.id.withdraw_10).performClick();
        Intent next = shadowOf(withdraw).getNextStartedActivity();
        // Built from the intent the withdraw screen started, so it gets the chosen amount.
        PaypalAccountActivity paypal = Robolectric.buildActivity(PaypalAccountActivity.class, next).setup().get();
        ((TextView) paypal.findViewById(R.id.edit_account)).setText("user@example.com");
        paypal.findViewById(R.id.text_real_withdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text names the amount as $10 and the account typed above.
        assertEquals(withdraw.getString(R.string.withdraw_confirm, "$10", "user@example.com"), dialogMessage());
        confirm.findViewById(R.id.positive).performClick();

        // The server's reply replaces the confirm dialog with a new one, so the wait is for the
        // latest dialog to change.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(paypal.getString(R.string.withdraw_success), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Pressing the success dialog's button finishes the PayPal screen.
        assertTrue(paypal.isFinishing());
        // 12,000,000 − 10,000,000 = 2,000,000: the withdraw screen refreshes its count after the
        // withdrawal.
        waitFor(() -> "2,000,000".equals(coins.getText().toString()));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_confirm_msg)).getText().toString();
    }

    /** Earn replies come back on EarnManager's worker thread and are posted to the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // Checks every 20 ms for up to 10 s; when the limit runs out, the assertion fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
