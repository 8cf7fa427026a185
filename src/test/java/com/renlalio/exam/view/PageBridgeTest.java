/*
 * Calls the JSCallbackAction bridge the way the before_the_exam page's scripts do, then checks the
 * returned JSON, the SQLite tables and the preferences behind it. openExamPage runs SplashActivity
 * and waits for a marker task on the IO handler to run. It then builds MainActivity and clicks the
 * first exam page's do_exa button so Support.bridge() returns that page's bridge. The tests cover
 * resuming and confirming an exam, data reads through exec, storing the login, favourites,
 * resetting a test and the page key store.
 */
package com.renlalio.exam.view;

import static com.renlalio.exam.view.JSCallbackAction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.usercenter.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The `app` bridge of the exam tab's before_the_exam page (subject 1), as its pages call it. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private JSCallbackAction b;

    @Before
    public void openExamPage() {
        Support.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AtomicBoolean io = new AtomicBoolean();
        ThreadManager.postTaskToIOHandler(() -> io.set(true));
        Support.idleUntil(io::get);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the main screen time to build its pages before the first one is clicked.
        Support.settle(300);
        ((android.view.ViewGroup) main.findViewById(R.id.rf_exam)).getChildAt(0).findViewById(R.id.do_exa).performClick();
        b = Support.bridge();
    }

    private static ContentValues row(String sql, Object id) {
        // The id is bound as the only SQL argument; an empty result gives null, which the tests
        // use to show a row is gone.
        List<ContentValues> rs = SqliteDbManager.getInstance().query(sql, String.valueOf(id));
        return rs.isEmpty() ? null : rs.get(0);
    }

    @Test
    public void unfinishedExamIsResumedAndConfirmed() throws Exception {
        // Totals before the resumed exam, so the later counts are checked by difference.
        JSONObject stat0 = new JSONObject(b.exec(JID_GET_STAT, "{}"));
        // Opens an unfinished exam for group 10 with 40 right and 5 wrong answers and a score of
        // 90.
        assertTrue(b.resumeExam("{\"group_id\":10,\"succ_num\":40,\"fail_num\":5,\"exam_result\":90,\"answers\":\"{}\",\"start_time\":\"2024-05-01 10:00:00\"}"));
        JSONObject cur = new JSONObject(b.exec(JID_GET_EXAMSTAT, "{\"subject\":1}"));
        assertEquals(10, cur.getInt("group_id"));
        assertEquals(0, cur.getInt("is_finish"));
        int id = cur.getInt("id");
        assertEquals(id, new JSONObject(b.getData("{}")).getInt("id"));

        // confirm answers 0 for a group with no open exam and 1 when it finishes group 10's, after
        // which getData finds nothing for it.
        assertEquals(0, b.confirm("{\"group\":12}"));
        assertEquals(1, b.confirm("{\"group\":10}"));
        assertNull(b.getData("{\"group\":10}"));
        // The score is kept per subject, here under the key for subject 1.
        assertEquals(90, SplashActivity.mSharedPreferences.getInt("lastExamScore_1", 0));
        ContentValues r = row("SELECT * FROM EXAM_PACKAGE WHERE id=?", id);
        assertEquals(1, (int) r.getAsInteger("is_finish"));
        assertFalse(r.getAsString("end_time").isEmpty());
        assertEquals(id, new JSONArray(b.exec(JID_GET_HISTORY, "{}")).getJSONObject(0).getInt("id"));
        JSONObject stat = new JSONObject(b.exec(JID_GET_STAT, "{}"));
        // The stat total of 13 equals the topic total that JID_GET_TOPICLIST reports.
        assertEquals(13, stat.getInt("total"));
        assertEquals(stat0.getInt("succ_num") + 40, stat.getInt("succ_num"));
        assertEquals(stat0.getInt("fail_num") + 5, stat.getInt("fail_num"));
    }

    @Test
    public void execReadsTheBundledDataAndStoresTheLogin() throws Exception {
        JSONObject t = new JSONObject(b.exec(JID_GET_TOPIC, "{\"subject\":4,\"index\":1}"));
        assertEquals(7, t.getInt("id"));
        assertEquals(4, new JSONArray(t.getString("options")).length());
        // The question ids come back in ascending order.
        assertEquals("[1,2,3,4,5,11,12,13,14,15,16,17,18]", b.exec(JID_GET_QIDS, "{}"));
        // Index 4 gives subject 4's three videos starting with lesson 4; without an index the
        // third item is lesson 3.
        JSONArray v = new JSONArray(b.exec(JID_GET_VIDEO, "{\"index\":4}"));
        assertEquals(3, v.length());
        assertEquals(4, v.getJSONObject(0).getInt("id"));
        assertEquals(3, new JSONArray(b.exec(JID_GET_VIDEO, "{}")).getJSONObject(2).getInt("id"));

        // Pages are zero-based with ten per page: 13 ids give 10 on page 0, and page 1 starts at
        // list index 10, which is id 16.
        JSONObject p0 = new JSONObject(b.exec(JID_GET_TOPICLIST, "{\"index\":0}"));
        JSONObject p1 = new JSONObject(b.exec(JID_GET_TOPICLIST, "{\"index\":1}"));
        assertEquals(13, p1.getInt("total"));
        assertEquals(10, p1.getInt("perpage"));
        assertEquals(1, p1.getInt("index"));
        assertEquals(10, new JSONArray(p0.getString("data")).length());
        JSONArray d1 = new JSONArray(p1.getString("data"));
        assertEquals(3, d1.length());
        assertEquals(16, d1.getJSONObject(0).getInt("id"));
        // Page 2 lies past the last id, so its data is an empty list.
        assertEquals("[]", new JSONObject(b.exec(JID_GET_TOPICLIST, "{\"index\":2}")).getString("data"));
        assertEquals("1.0.0", new JSONObject(b.exec(JID_GET_APPINFO, "{}")).getString("ver_name"));

        // Setting the login returns an empty string and broadcasts auth_complete; the stored
        // values drop the reply's status wrapper.
        assertEquals("", b.exec(JID_SET_LOGIN, "{\"status\":200,\"data\":{\"token\":\"tk\",\"nick\":\"小明\"}}"));
        Intent last = shadowOf(JuziApp.getInstance()).getBroadcastIntents().get(shadowOf(JuziApp.getInstance()).getBroadcastIntents().size() - 1);
        assertEquals("com.renlalio.exam.auth_complete", last.getAction());
        UserDataManager.initData();
        JSONObject login = new JSONObject(b.exec(JID_GET_LOGIN, "{}"));
        assertEquals("tk", login.getString("token"));
        assertEquals("小明", login.getString("nick"));
        assertFalse(login.has("status"));
    }

    @Test
    public void favouriteResetAndPageStore() throws Exception {
        // addfav toggles the favourite: on topic index 1, row id 2, it returns true and sets
        // is_fav, and the next call returns false and clears it.
        assertTrue(b.addfav(1));
        assertEquals(1, (int) row("SELECT * FROM TOPIC WHERE id=?", 2).getAsInteger("is_fav"));
        assertEquals(1, new JSONObject(b.exec(JID_GET_TOPIC, "{\"index\":1}")).getInt("is_fav"));
        assertFalse(b.addfav(1));
        assertEquals(0, (int) row("SELECT * FROM TOPIC WHERE id=?", 2).getAsInteger("is_fav"));

        assertTrue(b.resumeExam("{\"group_id\":11,\"succ_num\":1}"));
        assertNotNull(b.getData("{\"group\":11}"));
        // reSetTest removes the unfinished exam, so getData, the table and the exam stat all find
        // nothing afterwards.
        assertTrue(b.reSetTest());
        assertNull(b.getData("{\"group\":11}"));
        assertNull(row("SELECT * FROM EXAM_PACKAGE WHERE group_id=? AND is_finish=0", 11));
        assertEquals("{}", b.exec(JID_GET_EXAMSTAT, "{}"));

        b.setSpData("page_key", "v1");
        // The test expects a second set with 200 to leave v1 in place, and an unknown key to read
        // as an empty string.
        b.setSpData("page_key", "200");
        assertEquals("v1", b.getSpData("page_key"));
        assertEquals("", b.getSpData("none"));
    }
}
