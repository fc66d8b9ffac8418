/*
 * Robolectric tests of advertising: the SHOW_AD broadcast handled by MainActivity,
 * AdActivity.showAd's rule for when the promo opens, and the promo's close and download buttons.
 * Time is controlled by writing MainActivity's private lastAdShown field and by advancing the
 * paused main looper. The tests change the shared AppManager singleton, and showAdRequested resets
 * isAdShowed before each broadcast so every result reflects only that request.
 */
package com.dortazo.stampcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dortazo.stampcamera.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    /**
     * Runs the main-looper tasks that fall due within the given seconds, moving its clock forward.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Sends SHOW_AD and reports whether an interstitial was shown for it. */
    private boolean showAdRequested() {
        AppManager.getInstance().isAdShowed = false;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idle();
        return AppManager.getInstance().isAdShowed;
    }

    @Test
    public void showAdBroadcastShowsAnInterstitialAtMostOncePerMinuteUnlessAdsAreRemoved() {
        AppManager.getInstance().isAdShowed = false;
        MainActivity main = startMain();
        long before = System.currentTimeMillis();
        assertTrue(showAdRequested());
        // The time recorded for the ad must fall between the broadcast and now.
        long shown = ReflectionHelpers.getField(main, "lastAdShown");
        assertTrue(shown >= before && shown <= System.currentTimeMillis());

        // A second request within the minute is refused and leaves the recorded time unchanged.
        assertFalse(showAdRequested());
        assertEquals(shown, (long) ReflectionHelpers.getField(main, "lastAdShown"));
        // MainActivity reads the wall clock, which the looper does not move: the last ad is dated back instead.
        ReflectionHelpers.setField(main, "lastAdShown", System.currentTimeMillis() - 61000);
        assertTrue(showAdRequested());

        // With ads removed, even a last ad over a minute old is not followed by another.
        AppManager.getInstance().isAdsRemoved = true;
        ReflectionHelpers.setField(main, "lastAdShown", System.currentTimeMillis() - 61000);
        assertFalse(showAdRequested());
    }

    @Test
    public void promoOpensOnAttempts0To2And4And6ThenNeverAndOfflineAttemptsDoNotCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // With no active network the promo does not open, and this attempt must not count in the
        // numbering checked below.
        network.setActiveNetworkInfo(null);
        AdActivity.showAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        network.setActiveNetworkInfo(online);

        List<Integer> opened = new ArrayList<>();
        for (int attempt = 0; attempt < 10; attempt++) {
            AdActivity.showAd(activity);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
                opened.add(attempt);
            }
        }
        // Opens on attempts 0, 1, 2, 4 and 6; attempts 3, 5 and 7 to 9 are skipped.
        assertEquals(Arrays.asList(0, 1, 2, 4, 6), opened);
    }

    @Test
    public void closeAppearsAfterFiveSecondsAndBackDoesNotLeave() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        View close = ad.findViewById(R.id.btnClose);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        // Back is ignored while the close button is hidden.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());

        // At four seconds the button is still hidden; the fifth second shows it.
        idleFor(4);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void downloadOpensTheStoreListingAndFinishes() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.findViewById(R.id.btnDownload).performClick();
        // The download button starts a view intent for a store listing and closes the promo.
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.vecto.streetview", store.getDataString());
        assertTrue(ad.isFinishing());
    }
}
