/*
 * Gives activities two helpers: one hides the soft keyboard using the decor view's window token,
 * and one copies the current display width and height in pixels into the shared AppEnv fields.
 */
package com.renlalio.exam.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.renlalio.exam.env.AppEnv;

public class BaseActivity extends Activity {

    /** Hides the soft keyboard. */
    protected void hideIM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks the keyboard to hide however it was shown, not only when it was opened
        // implicitly.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Re-reads the screen size into AppEnv. */
    protected void resetScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppEnv.SCREEN_WIDTH = dm.widthPixels;
        AppEnv.SCREEN_HEIGHT = dm.heightPixels;
    }
}
