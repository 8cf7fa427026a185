/*
 * Passes a single string result back to whoever supplied the callback.
 */
package com.renlalio.exam.i;

public interface ICallback {
    void callback(String result);
}
