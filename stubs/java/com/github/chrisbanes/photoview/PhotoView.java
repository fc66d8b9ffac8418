// Stand-in for PhotoView 2.x's zoomable image view, which is not served under this name: it hands
// on to the served PhotoView 1.2.4.
package com.github.chrisbanes.photoview;

import android.content.Context;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
