/*
 * Runs CheckVipTask against the local ApiServer and checks that bought VIP time and lessons reach
 * four places: the login values, the VIDEO table, the per-subject video cache and the My tab. A
 * broadcast receiver counts vip_complete intents into the shared completes counter. check() posts
 * one task and idles until that counter grows, so each call waits for at least one more
 * completion. The test logs in, buys subject-1 VIP and lesson 6, and marks lesson 4 ordered only
 * locally. It then runs the check, stops the server and runs it again to see that a failed round
 * keeps the stored values.
 */
package com.renlalio.exam.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.usercenter.UserDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CheckVipTaskTest {
    /**
     * A one-element array so the anonymous receiver and the lambdas in check() can both bump and
     * read the same count.
     */
    private final int[] completes = {0};

    /**
     * Creates the order, then confirms payment by sending back the order object the server
     * returned, which carries its id and orderNo; both calls use the given token.
     */
    private void buy(String token, String order) throws Exception {
        JSONObject o = new JSONObject(Support.api("POST", "order/insert", order, token)).getJSONObject("data").getJSONObject("order");
        Support.api("PUT", "order/updatePaid", o.toString(), token);
    }

    private void check() {
        int before = completes[0];
        // The task runs on the network handler, so without the idle wait below the assertions
        // would race it.
        ThreadManager.postTaskToNetworkHandler(new CheckVipTask());
        Support.idleUntil(() -> completes[0] > before);
    }

    /**
     * Looks through that subject's cached video list for the given id and returns null when no row
     * matches, which the start-up wait uses to detect an unfilled cache.
     */
    private static ContentValues cached(int subject, int id) {
        for (ContentValues v : UserDataManager.getInstance(subject).getVideo(subject)) {
            if (v.getAsInteger("id") == id) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void vipTiersAndBoughtLessonsReachLoginTableCacheAndMyTab() throws Exception {
        ApiServer server = Support.server();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                completes[0]++;
            }
        }, new IntentFilter("com.renlalio.exam.vip_complete"));
        MainActivity main = Support.main();
        main.findViewById(R.id.btn_tb_my).performClick();
        // the start's own refresh, logged out (no VIP request), completes too
        Support.idleUntil(() -> cached(4, 6) != null && cached(1, 3) != null && completes[0] > 0);
        UserDataManager.saveAuth(Support.api("POST", "auth/oauth/login/phoneToken", "{\"phone\":\"13900001111\"}", null), true);
        String token = UserDataManager.getLogin().getAsString("token");
        // The ApiServer treats type 1 as subject-1 VIP and type 2 as one lesson, here lesson 6,
        // the subject-4 lesson.
        buy(token, "{\"type\":1,\"payType\":1,\"price\":99}");
        buy(token, "{\"type\":2,\"payType\":2,\"price\":39,\"lessonsId\":6}");
        ContentValues bought = new ContentValues();
        bought.put("ordered", 1);
        // Lesson 4 is marked ordered only in the local table and never bought on the server; the
        // later assertion expects the check to leave it at 1.
        SqliteDbManager.getInstance().update("VIDEO", bought, "id=?", new String[]{"4"});
        check();

        // A first VIP purchase ends 365 days from now on the server, so the expected text is today
        // plus 365 days in the same yyyy-MM-dd format.
        String expire = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + 365L * 24 * 3600 * 1000));
        ContentValues login = UserDataManager.getLogin();
        assertEquals(expire, login.getAsString("k1_expire"));
        assertEquals(1, (int) login.getAsInteger("k1_right"));
        // Only subject 1 was bought, so no subject-4 expiry may appear.
        assertNull(login.get("k4_expire"));
        assertTrue(Support.texts(main.findViewById(R.id.rf_my)).contains(expire + "到期"));
        ContentValues row = SqliteDbManager.getInstance().query("SELECT * FROM VIDEO WHERE id=6").get(0);
        // The row's fields are joined into one string so a single assertion compares ordered,
        // title, lecturer, fee, type and subject with the lesson catalogue.
        assertEquals("[1, 科目四 考前速成课, 赵教练, 39.0, 2, 4]", "[" + row.get("ordered") + ", " + row.get("title") + ", "
                + row.get("lecturer") + ", " + row.get("fee") + ", " + row.get("type") + ", " + row.get("subject") + "]");
        assertTrue(row.getAsString("tag").contains("押题"));
        assertEquals(1, (int) SqliteDbManager.getInstance().query("SELECT * FROM VIDEO WHERE id=4").get(0).getAsInteger("ordered"));
        assertEquals(1, (int) cached(4, 6).getAsInteger("ordered"));
        // Lesson 3 was never bought, so its cached flag stays 0 while lesson 6's becomes 1.
        assertEquals(0, (int) cached(1, 3).getAsInteger("ordered"));

        server.stop(); // every request fails: still complete, login values kept
        check();
        assertEquals(expire, UserDataManager.getLogin().getAsString("k1_expire"));
    }
}
