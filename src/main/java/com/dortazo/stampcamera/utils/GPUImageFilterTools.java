package com.dortazo.stampcamera.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;

/**
 * Ties the exposure seek bar to the preview's exposure filter.
 */
public class GPUImageFilterTools {

    public static class FilterAdjuster {

        private final GPUImageExposureFilter filter;

        public FilterAdjuster(GPUImageExposureFilter filter) {
            this.filter = filter;
        }

        /** 0 leaves the picture as it is, 100 brightens it by two stops. */
        public void adjust(int percentage) {
            filter.setExposure(range(percentage, 0.0f, 2.0f));
        }

        private float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
