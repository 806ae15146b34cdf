/*
 * Reacts to banner ad events for the events screen, and only a click does anything: it hides the
 * ad area and schedules a later callback.
 */
package com.galnotec.vid_lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class AdBannerListener implements MoPubView.BannerAdListener {
    final ContactEvents events;

    AdBannerListener(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        // A click hides the ad container and sets a wall-clock RTC alarm 300000 ms (five minutes)
        // ahead, which does not wake the device. The alarm delivers request code 22 back to the
        // events activity, and the click time is saved under "ad_view" with a synchronous commit.
        this.events.adContainer.setVisibility(View.GONE);
        long nextLoad = System.currentTimeMillis();
        ((AlarmManager) this.events.context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, nextLoad + 300000L, this.events.createPendingResult(22, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        this.events.prefs.edit().putLong("ad_view", nextLoad).commit();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }
}
