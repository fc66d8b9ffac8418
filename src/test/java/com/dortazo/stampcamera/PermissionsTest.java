/*
 * Checks the permission flow under Robolectric, which records permission requests but answers
 * none, so each test calls onRequestPermissionsResult itself. The launcher asks for camera and
 * both location permissions with code 100 and hands over to MainActivity once they are granted. A
 * refusal shows an info panel whose button opens the app's system settings page. MainActivity asks
 * for storage on capture and shows its own panel when that is refused.
 */
package com.dortazo.stampcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends AppTestBase {

    /**
     * Result arrays line up with this by index; in the refusal test the middle entry is coarse
     * location.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launcherHandsOverToMainOnceAllThreeAreGranted() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        grantCameraAndLocation();
        // new int[3] is three zeros, which is PERMISSION_GRANTED for every entry of ASKED.
        activity.onRequestPermissionsResult(100, ASKED, new int[3]);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Clearing first means any intent seen after the pause and resume came from that cycle, so
        // a second hand-over to main would be caught.
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().resume();
        assertNull("main started twice", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusalShowsTheInfoPanelWhoseButtonOpensTheAppDetails() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Only coarse location is refused; one refusal out of three is enough to show the panel.
        activity.onRequestPermissionsResult(100, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        ViewGroup info = activity.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The panel's last child is taken to be its button, so this lookup breaks if the layout's
        // children are reordered.
        info.getChildAt(info.getChildCount() - 1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.dortazo.stampcamera", details.getDataString());
    }

    @Test
    public void mainShowsTheInfoPanelWhenStorageIsRefused() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnCapture).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.layPermissionInfo).getVisibility());
    }
}
