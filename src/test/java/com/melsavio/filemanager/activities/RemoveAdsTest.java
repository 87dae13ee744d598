/*
 * Opens NoAdActivity with an explicit intent, lets the main looper settle, and checks the price
 * text and that no loading dialog is held. It then presses the buy entry and checks that neither
 * the billing manager nor UserPaidState reports the user as paid. The screen must stay open
 * afterwards.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.UserPaidState;

/**
 * The remove-ads screen as the toolbars' ad entry opens it: billing offers no product here, so the
 * price falls back to the default and buying leaves the user unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void showsFallbackPriceAndPurchaseEndsUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoAdActivity.class);
        ActivityController<NoAdActivity> controller = Robolectric.buildActivity(NoAdActivity.class, intent).setup();
        NoAdActivity activity = controller.get();
        // Runs the billing replies the screen posted during start-up before the price is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("US$2.99", ((TextView) activity.findViewById(R.id.text_curr_price)).getText().toString());
        // loadingDialog is null once the price is shown, so no dialog is left waiting.
        assertEquals(null, activity.loadingDialog);

        activity.findViewById(R.id.text_get).performClick();
        // The purchase flow's posted work runs here before the paid state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.billingManager.isAdFreeVersion());
        assertFalse(UserPaidState.getInstance().isPaid());
        // A failed purchase keeps the screen open instead of finishing it.
        assertFalse(activity.isFinishing());
        controller.destroy();
    }
}
