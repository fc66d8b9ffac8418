// Stand-in for PhotoView 2.x's zoomable image view, which is not served under this name: it hands
// on to the served PhotoView 1.2.4.
package com.github.chrisbanes.photoview;

import android.content.Context;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    /** 1.2.4 takes the touches itself, so a tap reaches the listener through its view-tap callback. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        setOnViewTapListener(listener == null ? null : (view, x, y) -> listener.onClick(view));
    }
}
