/*
 * Hands over a ValueCallback that expects a Uri.
 */
package com.renlalio.exam.i;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface ISetUploadMsg {
    void SetUploadMsg(ValueCallback<Uri> UploadMsg);
}
