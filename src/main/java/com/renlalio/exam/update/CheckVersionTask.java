package com.renlalio.exam.update;

import android.os.Handler;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.SimpleLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Runs on the network handler: asks the server for the newest version with the app's version code
 * and tells the handler whether there is a newer one (UpdateHandler.MSG_NEWER with the reply's data),
 * none (MSG_NEWEST), or the check failed (MSG_ERROR). arg1 is 1 for an automatic check.
 */
public class CheckVersionTask implements Runnable {
    private final Handler mHandler;
    private final boolean mAuto;

    public CheckVersionTask(Handler handler, boolean auto) {
        mHandler = handler;
        mAuto = auto;
    }

    @Override
    public void run() {
        int what = UpdateHandler.MSG_ERROR;
        JSONObject data = null;
        HttpURLConnection conn = null;
        try {
            JuziApp app = JuziApp.getInstance();
            int verCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            String url = Statistics.appendBasicStat(AppEnv.CHECK_VERSION_URL + "verCode=" + verCode);
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            String body = out.toString("UTF-8");
            if (200 == UserDataManager.getJsObject(body, "status", 0)) {
                data = UserDataManager.getJsObject(body, "data", null);
                if (data != null) {
                    what = UserDataManager.getJsObject(data, "verCode", 0) > verCode
                            ? UpdateHandler.MSG_NEWER : UpdateHandler.MSG_NEWEST;
                }
            }
        } catch (Exception e) {
            SimpleLog.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        mHandler.obtainMessage(what, mAuto ? 1 : 0, 0, data).sendToTarget();
    }
}
