package com.renlalio.exam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlalio.exam.env.AppEnv;

import org.json.JSONObject;

/**
 * A full-screen dialog holding a WebView that shows the app's local pages
 * (file:///android_asset + path). The JSCallbackAction is the pages' bridge, named "app".
 */
public class BrowserView extends Dialog {

    public enum VIEW_STYLE { BS_FULLSCREEN }

    private BrowserWebView mWebView;
    /** Set when a show opens the dialog: the page then loaded starts a new history. */
    private boolean mNewHistory = false;

    public BrowserView(Context context, JSCallbackAction action) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mWebView = new BrowserWebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // the pages send their server requests (login, feedback) from file://
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mNewHistory) {
                    mNewHistory = false;
                    view.clearHistory();
                }
                // the pages find the API server here
                view.evaluateJavascript("window.API=" + JSONObject.quote(AppEnv.SERVER_API_ADDRESS), null);
            }
        });
        action.attachBrowser(this);
        mWebView.addJavascriptInterface(action, "app");
        setContentView(mWebView);
    }

    /** Loads file:///android_asset + path (its query kept) and shows the dialog. */
    public void show(String path, VIEW_STYLE style, int arg1, int arg2) {
        mNewHistory = !isShowing();
        mWebView.loadUrl("file:///android_asset" + path);
        show();
    }

    /** Back in the page's history, else closes. */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            cancel();
        }
    }

    public Activity getActivity() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    public BrowserWebView getmWebView() {
        return mWebView;
    }

    public static class BrowserWebView extends WebView {

        public BrowserWebView(Context context) {
            super(context);
        }

        /**
         * Runs function in the page: as given when it is a call already ("goPayAfter()"), else
         * called with code and data: function(code, "data").
         */
        public void evaluateCallbackJavascript(String function, int code, String data) {
            String js = function.endsWith(")") ? function : function + "(" + code + "," + JSONObject.quote(data) + ")";
            evaluateJavascript(js, null);
        }
    }
}
