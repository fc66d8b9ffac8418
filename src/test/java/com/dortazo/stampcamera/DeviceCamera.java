package com.dortazo.stampcamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host device's camera: Robolectric's camera, reporting the focus modes, zoom steps and flash
 * modes that a real back camera reports.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (params.get("focus-mode-values") == null) {
            params.set("focus-mode-values", "auto,continuous-picture");
            params.set("focus-mode", "auto");
            params.set("zoom-supported", "true");
            params.set("max-zoom", "3");
            params.set("zoom", "0");
            params.set("zoom-ratios", "100,150,200,250");
            params.set("flash-mode-values", "off,torch");
            params.set("flash-mode", "off");
            params.set("max-num-focus-areas", "1");
        }
        return params;
    }
}
