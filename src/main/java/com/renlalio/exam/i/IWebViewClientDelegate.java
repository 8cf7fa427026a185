/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.renlalio.exam.i;

public interface IWebViewClientDelegate {
}
