package com.galnotec.vid_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnotec.vid_lite.billing.BillingManager;
import com.galnotec.vid_lite.billing.BillingPurchase;
import com.galnotec.vid_lite.billing.Inventory;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The app's products (more events, no ads) with their prices; bought ones are marked, and no_ads
 * lasts six months from its purchase.
 */
public class BillingActivity extends AppCompatActivity {

    Context context;
    SharedPreferences prefs;
    final List<String> productIds = Arrays.asList("more_events", "no_ads");
    Inventory billingListener;
    boolean loaded = true;
    BillingManager billingManager;
    View progressContainer;
    ViewGroup itemsContainer;
    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setTheme(prefs.getString("theme", "Dark").contentEquals("Light") ? R.style.AppCompatLight : R.style.AppCompatDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing);
        progressContainer = findViewById(R.id.b_progress);
        itemsContainer = findViewById(R.id.b_items);
        okButton = findViewById(R.id.b_ok);
        okButton.setOnClickListener(new PurchaseClickListener(this));
        findViewById(R.id.b_back).setOnClickListener(new BackPressClickListener(this));
        billingManager = new BillingManager();
        billingManager.startSetup(new BillingSetupListener(this));
    }

    void loadProducts() {
        billingManager.queryInventory(productIds, new BillingPurchaseListener(this));
    }

    /**
     * Puts "valid until" and the end date of the purchase (six months on) beside view.
     */
    void showValidUntil(BillingPurchase purchase, View view) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(purchase.getPurchaseTime());
        end.add(Calendar.MONTH, 6);
        TextView until = new TextView(this);
        until.setText(getString(R.string.str_valid_until, DateFormat.getDateInstance().format(end.getTime())));
        ((ViewGroup) view.getParent()).addView(until);
    }

    /**
     * Gives every text of group the theme's colour attr.
     */
    void applyThemeTextColor(ViewGroup group, int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        int color = value.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(this, value.resourceId) : value.data;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) ((TextView) child).setTextColor(color);
            else if (child instanceof ViewGroup) applyThemeTextColor((ViewGroup) child, attr);
        }
    }
}
