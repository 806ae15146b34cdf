/*
 * Robolectric tests of BillingActivity as opened from the settings screen, with purchases recorded
 * and cleared through Store. Each test seeds Store, opens the screen via open, then finds product
 * rows by SKU tag with row and reads their price text with price. forgetPurchases consumes both
 * SKUs after each test, so one test's purchase never leaks into the next. A bought row shows
 * str_bought instead of a price, and a preference per SKU mirrors the purchase state.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.Preference;

import com.android.vending.billing.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The app's default preferences, where the screen keeps a boolean per SKU.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());

    @After
    public void forgetPurchases() {
        // Runs after every test, passed or failed, so the next screen starts from an empty store.
        Store.consume("more_events");
        Store.consume("no_ads");
    }

    /** The billing screen as the settings screen's "billing" preference opens it. */
    static BillingActivity open() {
        SettingsActivity settings = SettingsTest.open();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference billing = fragment.findPreference("billing");
        // The preference's own click listener is invoked, so the intent captured below is the one
        // the settings screen really starts.
        billing.getOnPreferenceClickListener().onPreferenceClick(billing);
        Intent started = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(BillingActivity.class, started).setup().get();
    }

    /**
     * Rows are matched by the view tag holding the SKU; null comes back when no row carries it.
     */
    private static ViewGroup row(BillingActivity billing, String sku) {
        for (int i = 0; i < billing.itemsContainer.getChildCount(); i++) {
            if (sku.equals(billing.itemsContainer.getChildAt(i).getTag())) return (ViewGroup) billing.itemsContainer.getChildAt(i);
        }
        return null;
    }

    private static String price(ViewGroup row) {
        return ((TextView) row.findViewById(R.id.b_item_price)).getText().toString();
    }

    @Test
    public void bothProductsAreListedUnboughtAndNothingCanBeBoughtWithoutPayment() {
        BillingActivity billing = open();
        assertEquals(2, billing.itemsContainer.getChildCount());
        ViewGroup more = row(billing, "more_events");
        assertEquals("0.99", price(more));
        ((CheckBox) more.findViewById(R.id.b_item_check)).setChecked(true);
        // Ticking one unbought product shows the OK button.
        assertEquals(View.VISIBLE, billing.okButton.getVisibility());
        // With more_events ticked, the no_ads box is locked, so only one unbought product can be
        // ticked at a time.
        assertFalse(row(billing, "no_ads").findViewById(R.id.b_item_check).isClickable());

        // Clicking OK records no purchase: the preference stays false and the row still shows its
        // price.
        billing.okButton.performClick();
        assertFalse(prefs.getBoolean("more_events", false));
        assertEquals("0.99", price(row(billing, "more_events")));
    }

    @Test
    public void aPurchaseTheStoreReportsMarksTheRowBoughtAndTheLastProductCanBeTicked() {
        Store.recordPurchase("more_events", System.currentTimeMillis());
        BillingActivity billing = open();
        ViewGroup more = row(billing, "more_events");
        assertEquals(billing.getString(R.string.str_bought), price(more));
        // A bought row has no checkbox at all.
        assertNull(more.findViewById(R.id.b_item_check));
        // Opening the screen copied the store's purchase into the preference.
        assertTrue(prefs.getBoolean("more_events", false));
        ((CheckBox) row(billing, "no_ads").findViewById(R.id.b_item_check)).setChecked(true);
        assertEquals(View.VISIBLE, billing.okButton.getVisibility());
    }

    @Test
    public void anExpiredNoAdsPurchaseIsCleared() {
        // Seven months back is old enough for the screen to treat the no_ads purchase as expired.
        Calendar sevenMonthsAgo = Calendar.getInstance();
        sevenMonthsAgo.add(Calendar.MONTH, -7);
        Store.recordPurchase("no_ads", sevenMonthsAgo.getTimeInMillis());
        prefs.edit().putBoolean("no_ads", true).commit();
        BillingActivity billing = open();
        // The stale preference is reset, the purchase is removed from Store, and the row shows its
        // price again.
        assertFalse(prefs.getBoolean("no_ads", true));
        assertNull(Store.purchaseTime("no_ads"));
        assertEquals("1.49", price(row(billing, "no_ads")));
    }
}
