/*
 * Covers the login path in two tests. A login reply handed to the JS bridge from the login page
 * must show the user on the My tab and store the token. LoginTask.checkToken must clear the stored
 * login only when the server refuses the token, not when the request fails. setUp takes the shared
 * ApiServer and resets it so each test starts with no users or tokens.
 */
package com.renlalio.exam.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.view.JSCallbackAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = Support.server();
        // Drops users and tokens that earlier tests left in the same server instance.
        server.reset();
    }

    private static String login(String phone) {
        return Support.api("POST", "auth/oauth/login/phoneToken", "{\"phone\":\"" + phone + "\"}", null);
    }

    @Test
    public void webLoginStoresTokenAndMyTabShowsUser() throws Exception {
        MainActivity main = Support.main();
        main.findViewById(R.id.btn_tb_my).performClick();
        main.findViewById(R.id.u_name).performClick();
        // While logged out, tapping the name opens the login page in a dialog.
        assertTrue(Support.url(ShadowDialog.getLatestDialog()).endsWith("/html/login_admin.html"));
        String reply = login("13800001234");
        Support.bridge().exec(JSCallbackAction.JID_SET_LOGIN, reply);
        // The test expects a label built from the phone's last four digits.
        Support.idleUntil(() -> Support.texts(main.findViewById(R.id.rf_my)).contains("学员1234"));
        String token = new JSONObject(reply).getJSONObject("data").getString("token");
        // Reloads the login values so the comparison reads what was saved, not only what was set.
        UserDataManager.initData();
        // The server issues 16 random bytes as hex, which is 32 characters.
        assertEquals(32, token.length());
        assertEquals(token, UserDataManager.getLogin().getAsString("token"));
    }

    @Test
    public void checkTokenClearsOnlyARefusedToken() {
        int[] broadcasts = {0};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.renlalio.exam.auth_complete"));
        UserDataManager.saveAuth(null, false);
        LoginTask.checkToken(); // no token: nothing is sent (a sent one would be refused and clear the next)
        UserDataManager.saveAuth(login("13800005678"), false);
        LoginTask.checkToken();
        // An accepted token must produce no auth_complete broadcast and keep the login.
        Support.settle(1000);
        assertEquals(0, broadcasts[0]);
        assertTrue(UserDataManager.isLogin());
        // With the server down the request fails, and the test expects the login to survive that.
        server.stop();
        LoginTask.checkToken();
        Support.settle(1000);
        assertTrue(UserDataManager.isLogin());
        server = Support.server(); // a new server knows no token
        LoginTask.checkToken();
        // Only the refusal from the fresh server clears the login, and it sends exactly one
        // broadcast.
        Support.idleUntil(() -> !UserDataManager.isLogin());
        assertEquals(1, broadcasts[0]);
    }
}
