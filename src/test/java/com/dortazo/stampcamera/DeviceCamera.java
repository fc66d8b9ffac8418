package com.dortazo.stampcamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host device's camera: Robolectric's camera (one autofocus mode, flash), which reports no
 * zoom; this one has the zoom steps of a real back camera.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (params.get("zoom-supported") == null) {
            params.set("zoom-supported", "true");
            params.set("max-zoom", "3");
            params.set("zoom", "0");
            params.set("zoom-ratios", "100,150,200,250");
        }
        return params;
    }
}
