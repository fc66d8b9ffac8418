/*
 * Checks the settings screen against the AppManager singleton. Each two-sided choice marks one
 * button selected, stores its value and survives load(). A tapped row in DisplayingCoordActivity
 * becomes cordType and the settings label on resume. Remove-ads fails under the billing stub until
 * a paid purchase reaches BillingManager, whose listener calls and failure toasts are also checked
 * directly.
 */
package com.dortazo.stampcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dortazo.stampcamera.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    // IDS[i][v]: the side that sets choice i to v (true north, Celsius, metric, date format, time format).
    private static final int[][] IDS = {{R.id.btnMagnetic, R.id.btnTrue}, {R.id.btnFahrenheit, R.id.btnCelsius},
            {R.id.btnImperial, R.id.btnMetric}, {R.id.btnDateFormat1, R.id.btnDateFormat2},
            {R.id.btnTimeFormat24, R.id.btnTimeFormat12}};

    /**
     * Reads the five choices in IDS order as 0 or 1, with true mapping to 1 like IDS[i][1], so the
     * result compares directly with the chosen indices.
     */
    private static int[] values() {
        AppManager m = AppManager.getInstance();
        return new int[]{m.isTrueNorth ? 1 : 0, m.isCelsius ? 1 : 0, m.isMetric ? 1 : 0, m.dateFormatType, m.timeFormatType};
    }

    /**
     * Holds only for 0/1 values: {0,0,0,1,1} becomes {1,1,1,0,0}.
     */
    private static int[] flip(int[] v) {
        int[] f = new int[v.length];
        for (int i = 0; i < v.length; i++) f[i] = 1 - v[i];
        return f;
    }

    @Test
    public void eachChoiceSelectsItsSideAndSurvivesARestart() {
        // Round one clicks magnetic, Fahrenheit, imperial, date format 2 and time format 12; round
        // two flips every choice to the other side, so all ten buttons are clicked once.
        int[] chosen = {0, 0, 0, 1, 1};
        for (int round = 0; round < 2; round++) {
            ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
            for (int i = 0; i < IDS.length; i++) {
                c.get().findViewById(IDS[i][chosen[i]]).performClick();
                assertTrue(c.get().findViewById(IDS[i][chosen[i]]).isSelected());
                assertFalse(c.get().findViewById(IDS[i][1 - chosen[i]]).isSelected());
            }
            assertArrayEquals(chosen, values());
            // Pause and save state as a leaving activity would, before the in-memory values are
            // inverted.
            c.pause().saveInstanceState(new Bundle());

            // Every field is inverted in memory, so only reading the stored choices back through
            // load() can pass the next check.
            AppManager m = AppManager.getInstance();
            m.isTrueNorth = !m.isTrueNorth;
            m.isCelsius = !m.isCelsius;
            m.isMetric = !m.isMetric;
            m.dateFormatType = 1 - m.dateFormatType;
            m.timeFormatType = 1 - m.timeFormatType;
            m.load();
            assertArrayEquals(chosen, values());
            // Round two uses the opposite sides, so stored values must be overwritten, not just
            // left over from round one.
            chosen = flip(chosen);
        }
    }

    /**
     * The loop below needs a view holder for every row, and findViewHolderForAdapterPosition gives
     * one only for laid-out rows; the tall screen leaves room for them.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void aTappedCoordinateFormatIsStoredDottedAndNamedInSettings() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView selected = settings.get().findViewById(R.id.btnSelectedCoordinates);
        assertEquals("Dec Degs", selected.getText().toString());
        ((View) selected.getParent()).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(DisplayingCoordActivity.class.getName(), next.getComponent().getClassName());
        settings.pause();

        DisplayingCoordActivity coords = Robolectric.buildActivity(DisplayingCoordActivity.class, next).setup().get();
        idle();
        RecyclerView rows = coords.findViewById(R.id.recView);
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();
        assertEquals(5, AppManager.getInstance().cordType);
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            // Exactly one dot may be selected, the one on row 5.
            assertEquals("row " + p, p == 5, rows.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.imgDot).isSelected());
        }

        coords.finish();
        // Resuming settings must refresh the label: cordType 5 reads as UTM.
        settings.resume();
        assertEquals("UTM", selected.getText().toString());
    }

    @Test
    public void removeAdsFailsUnpaidThenAPaidPurchaseRemovesThemForGood() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnRemoveAds).performClick();
        // The billing stub's flow answers ITEM_UNAVAILABLE, which the manager reports with this
        // toast, leaving ads on.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance().isAdsRemoved);

        // The manager is read from the private field billingManager by reflection, so renaming
        // that field breaks this test.
        BillingManager billing = ReflectionHelpers.getField(settings, "billingManager");
        billing.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase("{}", "")));
        assertTrue(AppManager.getInstance().isAdsRemoved);
        // Clearing the flag in memory and then reloading shows the purchase was stored, not just
        // set.
        AppManager.getInstance().isAdsRemoved = false;
        AppManager.getInstance().load();
        assertTrue(AppManager.getInstance().isAdsRemoved);
    }

    @Test
    public void billingManagerReportsSuccessAndRestoreAndToastsEveryFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> calls = new ArrayList<>();
        BillingManager billing = new BillingManager(activity, new BillingManager.BillingManagerListener() {
            @Override public void onPurchaseSucceed(Purchase purchase) { calls.add(purchase); }
            @Override public void onPurchaseRestored() { calls.add("restored"); }
            @Override public void onItemsAvailable(List<SkuDetails> skuDetailsList) { }
        });

        Purchase purchase = new Purchase("{}", "");
        billing.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        // ITEM_ALREADY_OWNED counts as a restore even with a null list; neither this nor the
        // success gives a toast.
        billing.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
        assertEquals(Arrays.asList(purchase, "restored"), calls);
        assertNull(ShadowToast.getTextOfLatestToast());

        calls.clear();
        // OK with a null list fails just like a cancel or an error. Resetting the toasts each time
        // means each check sees only its own toast.
        for (int failure : new int[]{BillingResponse.USER_CANCELED, BillingResponse.ERROR, BillingResponse.OK}) {
            ShadowToast.reset();
            billing.onPurchasesUpdated(failure, null);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(calls.isEmpty());
    }
}
