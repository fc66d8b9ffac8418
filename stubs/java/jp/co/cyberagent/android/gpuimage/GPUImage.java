// Stand-in for GPUImage's camera renderer: OpenGL draws nothing on this host, so it keeps the
// newest preview frame and turns it into a bitmap, turned, mirrored and exposed as set up.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;

public class GPUImage {

    private GPUImageFilter filter;
    private int degrees;
    private boolean flipHorizontal, flipVertical;
    private int width, height;
    private byte[] frame;

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.degrees = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        frame = null;
        camera.setPreviewCallback((data, c) -> frame = data);
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    void onPause() {
        frame = null;
    }

    /** The newest NV21 frame in colour, or black before the first one. */
    Bitmap getFrameBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        byte[] data = frame;
        if (data == null || data.length < width * height * 3 / 2) {
            bitmap.eraseColor(Color.BLACK);
        } else {
            // Exposure is the only filter applied, as a gain of 2 to its power on each channel
            // (exposure 1 doubles it); the library runs every filter in OpenGL instead.
            float gain = (float) Math.pow(2, exposure(filter));
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = data[y * width + x] & 0xff;
                    int uv = width * height + (y / 2) * width + (x & ~1);
                    int v = (data[uv] & 0xff) - 128;
                    int u = (data[uv + 1] & 0xff) - 128;
                    pixels[y * width + x] = Color.rgb(clamp((luma + 1.402f * v) * gain),
                            clamp((luma - 0.344f * u - 0.714f * v) * gain), clamp((luma + 1.772f * u) * gain));
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static float exposure(GPUImageFilter filter) {
        if (filter instanceof GPUImageExposureFilter)
            return ((GPUImageExposureFilter) filter).getExposure();
        float sum = 0;
        if (filter instanceof GPUImageFilterGroup)
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters())
                sum += exposure(f);
        return sum;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
