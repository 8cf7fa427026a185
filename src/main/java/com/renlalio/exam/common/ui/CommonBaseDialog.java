package com.renlalio.exam.common.ui;

import android.app.Dialog;
import android.content.Context;

/** A Dialog with a theme. */
public class CommonBaseDialog extends Dialog {

    public CommonBaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
