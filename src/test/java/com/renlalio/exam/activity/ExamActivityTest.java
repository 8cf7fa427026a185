/*
 * Drives ExamActivity and its page's JavaScript bridge under Robolectric, against the ApiServer
 * that setUp brings up. Tests take the page's JSCallbackAction from Support and call it as page
 * script would. They then check the script sent back to the dialog's WebView, or which activities
 * start and finish. The hand-in test spans two screens: the exam page stores a result for group
 * 10, and the main screen's exam tab reads it with getData, clears it with confirm and shows the
 * totals after a reload.
 */
package com.renlalio.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.view.JSCallbackAction;
import com.renlalio.exam.view.MainScreenTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Support.server();
    }

    /**
     * setup() runs the whole lifecycle, after which the exam page is the latest dialog.
     */
    private ExamActivity exam(Intent it) {
        return Robolectric.buildActivity(ExamActivity.class, it).setup().get();
    }

    /**
     * The bridge's latest call back into the page.
     */
    private String js(Dialog d) {
        return shadowOf(Support.webView(d)).getLastEvaluatedJavascript();
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void examScreenShowsItsPageFlipsFavsAndLeavesOnBack() throws Exception {
        ExamActivity a = exam(new Intent(app, ExamActivity.class).putExtra("subject", 4).putExtra("group", 10));
        Dialog d = ShadowDialog.getLatestDialog();
        // groupType is 0 because the Intent sets none.
        assertEquals("file:///android_asset/html/exam.html?subject=4&group=10&groupType=0", Support.url(d));
        JSCallbackAction bridge = Support.bridge();
        assertEquals(4, bridge.get_subject());
        assertEquals(10, bridge.get_Group());
        // flip runs off the main thread as a page call would; join waits for it, and settle gives
        // the reply time to reach the WebView before it is read.
        Thread t = new Thread(() -> bridge.flip(2));
        t.start();
        t.join();
        Support.settle(100);
        String topic = UserDataManager.JsonContentValue(UserDataManager.getInstance(4).getTopic(2));
        // JSONObject.quote turns topic 2's JSON into one JavaScript string literal.
        assertEquals("showTopic(2," + JSONObject.quote(topic) + ")", js(d));
        // addfav toggles: it returns true and then false, and each result is echoed to showFav.
        assertTrue(bridge.addfav(2));
        Support.settle(100);
        assertEquals("showFav(2,\"true\")", js(d));
        assertFalse(bridge.addfav(2));
        Support.settle(100);
        assertEquals("showFav(2,\"false\")", js(d));
        d.onBackPressed();
        Support.idleUntil(a::isFinishing);
    }

    @Test
    public void examHandedInIsFinishedByTheExamTabsConfirm() throws Exception {
        // exam.html must not mark the exam finished itself, and before_the_exam.html must call
        // app.getData and later app.confirm; (?s) lets .* cross line breaks.
        assertFalse(asset("html/exam.html").contains("is_finish = 1"));
        assertTrue(asset("html/before_the_exam.html").matches("(?s).*app\\.getData\\(.*app\\.confirm\\(.*"));
        MainActivity m = MainScreenTest.main();
        View p1 = MainScreenTest.page(m, "科一");
        p1.findViewById(R.id.do_exa).performClick();
        JSCallbackAction tab = Support.bridge();
        String group = "{\"group\":10}";
        assertNull(tab.getData(group));
        tab.go(10);
        ExamActivity a = exam(shadowOf(app).getNextStartedActivity());
        JSCallbackAction page = Support.bridge();
        // A fresh test is resumed twice: first with no answers, then with the GET_EXAMSTAT package
        // plus 3 right, 1 wrong and a result of 60.
        page.reSetTest();
        page.resumeExam("{\"group_id\":10,\"answers\":\"{}\",\"start_time\":\"2025-01-01 10:00:00\"}");
        JSONObject pkg = new JSONObject(page.exec(JSCallbackAction.JID_GET_EXAMSTAT, "{\"subject\":1}"));
        page.resumeExam(pkg.put("succ_num", 3).put("fail_num", 1).put("exam_result", 60).toString());
        page.goback();
        Support.idleUntil(a::isFinishing);

        assertEquals(60, new JSONObject(tab.getData(group)).getInt("exam_result"));
        // confirm returns 1 and removes the stored result for the group.
        assertEquals(1, tab.confirm(group));
        Support.settle(100);
        assertNull(tab.getData(group));
        MainActivity.reloadTopicData(); // as the main screen's next onStart does
        assertEquals("60分", MainScreenTest.text(p1, R.id.exam_performance));
        View my = m.findViewById(R.id.rf_my);
        assertEquals("累计考试1次", MainScreenTest.text(my, R.id.textView8));
        assertEquals("60", MainScreenTest.text(my, R.id.textView6));
        // succ_num 3 and fail_num 1 give 3 / 4 = 75%.
        assertEquals("正确率75%", MainScreenTest.text(my, R.id.textView5));
    }

    @Test
    public void goFromAnExamScreenFinishesIt() {
        MainActivity m = MainScreenTest.main();
        MainScreenTest.page(m, "科四").findViewById(R.id.do_exc).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        Support.bridge().go(0);
        ExamActivity a = exam(shadowOf(app).getNextStartedActivity());
        // go inside an exam finishes it and starts a new ExamActivity for group 11, keeping
        // subject 4.
        Support.bridge().go(11);
        assertTrue(a.isFinishing());
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(11, it.getIntExtra("group", 0));
        assertEquals(4, it.getIntExtra("subject", 0));
        a = exam(it);
        // After this go, both the exam screen and the practice list dialog are closed.
        Support.bridge().go(20);
        Support.settle(100);
        assertTrue(a.isFinishing());
        assertFalse(list.isShowing());
    }
}
