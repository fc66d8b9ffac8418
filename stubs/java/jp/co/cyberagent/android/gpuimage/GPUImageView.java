// Stand-in for GPUImage's preview view: a plain black View (OpenGL draws nothing on this host)
// whose saveToPictures hands over the newest camera frame as a bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class GPUImageView extends View {

    public interface OnPictureSavedListener {
        void onPictureSaved(Bitmap bitmap);
    }

    private final GPUImage gpuImage = new GPUImage();

    public GPUImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public void onPause() {
        gpuImage.onPause();
    }

    /** Hands the frame to the listener on the main thread; the listener writes the file. */
    public void saveToPictures(String folderName, String fileName, int degree, OnPictureSavedListener listener) {
        Bitmap bitmap = gpuImage.getFrameBitmap();
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(bitmap));
    }
}
