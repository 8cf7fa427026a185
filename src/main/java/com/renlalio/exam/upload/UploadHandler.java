package com.renlalio.exam.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Hands the file picked for a page's upload field back to that page.
 */
public class UploadHandler {
    public static final int REQUEST_CODE = 12;

    private final ValueCallback<Uri> mUploadMessage;

    public UploadHandler(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        mUploadMessage.onReceiveValue(result);
    }
}
