package com.renlalio.exam.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renlalio.exam.JuziApp;

/**
 * The app's one Volley queue, made on first use. Replies are delivered on the main thread.
 */
public class RequestManager {
    private static RequestQueue sQueue;

    public static synchronized void addRequest(Request<?> request, Object tag) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(JuziApp.getAppContext());
        }
        request.setTag(tag);
        sQueue.add(request);
    }
}
