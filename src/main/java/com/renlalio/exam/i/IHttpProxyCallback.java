/*
 * Callback contract that receives an HTTP response body as one string.
 */
package com.renlalio.exam.i;

public interface IHttpProxyCallback {
    public void responseCall(String response);
}
