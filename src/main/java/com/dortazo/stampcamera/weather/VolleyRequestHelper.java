/*
 * Keeps the queue in a static field; initVolley must run before getRequestQueue, which returns
 * null until then, and each further call replaces the queue.
 */
package com.dortazo.stampcamera.weather;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app.
 */
public class VolleyRequestHelper {

    private static RequestQueue requestQueue;

    public static void initVolley(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
