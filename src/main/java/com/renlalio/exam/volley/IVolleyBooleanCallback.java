package com.renlalio.exam.volley;

/**
 * Tells the caller whether a request went through.
 */
public interface IVolleyBooleanCallback {
    void callback(boolean flag);
}
