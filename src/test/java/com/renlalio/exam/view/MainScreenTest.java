/*
 * Checks the main screen that MainActivity builds. The tests cover the exam tab's per-subject
 * pages with figures and course items, the bottom bar and My tab, the daily membership offer, each
 * wired click's target page, the JS bridge's navigation calls and the broadcast receivers. main()
 * waits until both subject pages hold their course views, whose view ids are the lesson id shifted
 * left by four. page() picks a pager child by its header text. open() clicks a view, returns the
 * asset path of the dialog's page and fails if that asset does not exist.
 */
package com.renlalio.exam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.activity.ExamActivity;
import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.ConfigWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Brings up the ApiServer before any activity is built.
        Support.server();
    }

    /** MainActivity once both subject pages list their courses (ids 1-3 and 4-6). */
    public static MainActivity main() {
        MainActivity m = Support.main();
        // Course items use id << 4 as view id, so finding 3 << 4 = 48 and 6 << 4 = 96 means the
        // last course of each subject has been added.
        Support.idleUntil(() -> page(m, "科一").findViewById(3 << 4) != null && page(m, "科四").findViewById(6 << 4) != null);
        return m;
    }

    /** The exam tab's page of the subject ("科一" / "科四"). */
    public static View page(MainActivity m, String subject) {
        ViewGroup pager = m.findViewById(R.id.rf_exam);
        // The loop has no upper bound; a subject no page shows ends in an exception once
        // getChildAt passes the last child and returns null.
        for (int i = 0; ; i++) {
            if (text(pager.getChildAt(i), R.id.tv_hot_news).contains(subject)) {
                return pager.getChildAt(i);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the page the BrowserView shows, which must exist in the assets. */
    private String open(View v) throws Exception {
        v.performClick();
        // Stripping the asset prefix leaves the relative path plus any query string.
        String path = Support.url(ShadowDialog.getLatestDialog()).replace("file:///android_asset/", "");
        // The query is dropped before opening, so html/Course_details.html?id=2 checks
        // html/Course_details.html; a missing asset throws IOException and fails the test.
        app.getAssets().open(path.replaceAll("\\?.*", "")).close();
        return path;
    }

    @Test
    public void examTabShowsSubjectPagesFiguresAndCourses() {
        MainActivity m = main();
        assertEquals("科目一\n科目四\n", Support.texts(m.findViewById(R.id.rf_tabbar)));
        View p1 = page(m, "科一");
        // The total field shows the subject-1 topic count after a slash.
        assertEquals("/" + UserDataManager.getInstance(1).getTopic().size(), text(p1, R.id.ex_t_total));
        assertEquals("0分", text(p1, R.id.exam_performance));
        for (ContentValues v : UserDataManager.getInstance(1).getVideo(0)) {
            assertEquals(v.getAsString("title"), text(p1.findViewById(v.getAsInteger("id") << 4), R.id.les_title));
        }
        ExamTabController c = ExamTabController.getInstance(m, 1);
        // A copy of the first subject-1 course, so type, ordered, tag and fee can be varied
        // without touching the cached row.
        ContentValues cv = new ContentValues(UserDataManager.getInstance(1).getVideo(0).get(0));
        cv.put("type", 0);
        cv.put("ordered", 0);
        // With four tags the third slot shows the last two joined as c,d, and the fee 12.5 is
        // shown as is.
        cv.put("tag", "[\"a\",\"b\",\"c\",\"d\"]");
        cv.put("fee", 12.5);
        View item = c.getVideoItem(cv);
        assertEquals("限时折扣价", text(item, R.id.it_exam_bt_th1));
        assertEquals("12.5", text(item, R.id.it_exam_bt_th2));
        assertEquals("c,d", text(item, R.id.it_exam_bt_dc3));
        // A null tag must not break item building; that result is not checked.
        cv.putNull("tag");
        c.getVideoItem(cv);
        cv.put("fee", 30.0);
        cv.put("tag", "[\"a\"]");
        item = c.getVideoItem(cv);
        // A whole fee of 30.0 is shown without decimals, and with only one tag the second tag slot
        // is hidden.
        assertEquals("30", text(item, R.id.it_exam_bt_th2));
        assertEquals(View.GONE, item.findViewById(R.id.it_exam_bt_dc2).getVisibility());
        // Once ordered, the price row is hidden and the item reads as unlocked; with type 1 it
        // shows the subject-1 member label instead, even while ordered is 1.
        cv.put("ordered", 1);
        item = c.getVideoItem(cv);
        assertEquals("已解锁", text(item, R.id.it_exam_bt_th1));
        assertEquals(View.GONE, ((View) item.findViewById(R.id.it_exam_bt_th2).getParent()).getVisibility());
        cv.put("type", 1);
        assertEquals("科一会员免费", text(c.getVideoItem(cv), R.id.it_exam_bt_th1));

        ((ViewGroup) m.findViewById(R.id.rf_tabbar)).getChildAt(1).performClick();
        assertEquals(4, UserDataManager.getCurSubject());
        // A newly built activity opens the exam pager on item 1, the subject-4 page chosen before.
        MainActivity again = main();
        assertEquals(1, ((android.support.v4.view.ViewPager) again.findViewById(R.id.rf_exam)).getCurrentItem());
    }

    @Test
    public void bottomBarAndMyTab() {
        MainActivity m = main();
        View my = m.findViewById(R.id.rf_my);
        m.findViewById(R.id.btn_tb_my).performClick();
        assertEquals(View.VISIBLE, my.getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.rf_exam).getVisibility());
        assertEquals("马上登录", text(my, R.id.u_name));

        // A data-wrapped login with a subject-1 expiry makes the My tab show the member name and
        // that expiry.
        UserDataManager.saveAuth("{\"data\":{\"token\":\"0123456789abcdef0123456789abcdef\",\"nick\":\"13800001234\",\"k1_expire\":\"2027-05-01\"}}", true);
        Support.settle(100);
        assertEquals("学员1234", text(my, R.id.u_name));
        assertEquals("2027-05-01到期", text(my, R.id.u_vipinfo));
        assertEquals("查看>", text(my, R.id.u_info_btn));

        m.findViewById(R.id.btn_exam_4).performClick();
        Support.settle(100);
        assertEquals(4, UserDataManager.getCurSubject());
        assertEquals("科四会员", text(my, R.id.u_vip_type));
        assertTrue(my.findViewById(R.id.btn_exam_4).isSelected());
        // Only a subject-1 expiry is stored, so the subject-4 view shows no expiry text.
        assertEquals("", text(my, R.id.u_vipinfo));
        // The value goes straight into the login values; the vip_complete broadcast is what makes
        // the tab read it again.
        UserDataManager.getLogin().put("k4_expire", "2027-06-01");
        app.sendBroadcast(new Intent("com.renlalio.exam.vip_complete"));
        Support.settle(100);
        assertEquals("2027-06-01到期", text(my, R.id.u_vipinfo));

        app.sendBroadcast(new Intent("com.renlalio.exam.main_complete"));
        Support.settle(100);
        // The test expects the shown name to stay after the auth is cleared following
        // main_complete.
        UserDataManager.saveAuth(null, true);
        Support.settle(100);
        assertEquals("学员1234", text(my, R.id.u_name));

        m.findViewById(R.id.btn_tb_exam).performClick();
        assertEquals(View.GONE, my.getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.rf_exam).getVisibility());
    }

    @Test
    public void newDayOffersMembershipOncePerDayToNonMembers() {
        // The first start of a day for a non-member offers membership for the current subject, 1.
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/html/dialog.html?type=4", Support.url(d));
        assertEquals(1, Support.bridge().get_subject());
        // A second start on the same day shows no new dialog, so the latest dialog is still d.
        main();
        assertEquals(d, ShadowDialog.getLatestDialog());

        // Moving startAppTime back makes the next start a new day, but the subject-1 expiry now
        // counts as membership, so no offer appears.
        SplashActivity.mSharedPreferences.edit().putString("startAppTime", "2000-01-01").commit();
        UserDataManager.getLogin().put("k1_expire", "2027-05-01");
        main();
        assertEquals(d, ShadowDialog.getLatestDialog());
        // Top tab 1 makes subject 4 current, where the user has no expiry, so the offer returns
        // for subject 4.
        SplashActivity.mSharedPreferences.edit().putInt("tabBarView_top_select", 1).commit();
        main();
        assertEquals("file:///android_asset/html/dialog.html?type=4", Support.url(ShadowDialog.getLatestDialog()));
        assertEquals(4, Support.bridge().get_subject());
    }

    @Test
    public void everyWiredClickOpensItsPage() throws Exception {
        MainActivity m = main();
        View p1 = page(m, "科一"), p4 = page(m, "科四"), my = m.findViewById(R.id.rf_my);
        assertEquals("html/dialog1.html?type=1", open(p1.findViewById(R.id.company_cer)));
        // The same view is hidden on the subject-4 page.
        assertEquals(View.GONE, p4.findViewById(R.id.company_cer).getVisibility());
        assertEquals("html/do_subject_before.html", open(p1.findViewById(R.id.do_exc)));
        assertEquals("html/before_the_exam.html", open(p1.findViewById(R.id.do_exa)));
        // Clicking a course item, or its go button, opens Course_details with that course's id.
        assertEquals("html/Course_details.html?id=2", open(p1.findViewById(2 << 4)));
        assertEquals("html/Course_details.html?id=1", open(p1.findViewById(1 << 4).findViewById(R.id.it_exam_bt_go)));
        assertEquals("html/Course_details.html?id=6", open(p4.findViewById(R.id.exam_frame_m1)));
        assertEquals("html/feedback.html", open(my.findViewById(R.id.btn_feedback)));
        assertEquals("html/About_Us.html", open(my.findViewById(R.id.btn_guanyu)));
        assertEquals("html/Course_details.html?id=3", open(my.findViewById(R.id.vip_item1)));
        assertEquals("html/login_admin.html", open(my.findViewById(R.id.btn_myInfo)));
        assertEquals("html/login_admin.html", open(my.findViewById(R.id.u_name)));
        // The four arrays line up by index: each exam-page view and its My-tab counterpart open
        // notVip[i] while logged out and vip[i] once a subject-1 expiry is stored.
        int[] vipIds = {R.id.exam_banner, R.id.tv_more_news, R.id.exam_frame_m2, R.id.exam_frame_m3};
        int[] myIds = {R.id.vip_guide, R.id.u_info_btn, R.id.vip_item2, R.id.vip_item3};
        String[] notVip = {"A_full_refund_before", "A_full_refund_before", "subject4502", "papers_befor"};
        String[] vip = {"speedVIP", "speedVIP", "subject450", "papers_after"};
        for (int i = 0; i < 4; i++) {
            assertEquals("html/" + notVip[i] + ".html", open(p1.findViewById(vipIds[i])));
            assertEquals("html/" + notVip[i] + ".html", open(my.findViewById(myIds[i])));
        }
        // A token with a subject-1 expiry switches the info button to myInfo and the four targets
        // to their member pages.
        UserDataManager.saveAuth("{\"token\":\"0123456789abcdef0123456789abcdef\",\"k1_expire\":\"2027-05-01\"}", false);
        assertEquals("html/myInfo.html", open(my.findViewById(R.id.btn_myInfo)));
        for (int i = 0; i < 4; i++) {
            assertEquals("html/" + vip[i] + ".html", open(p1.findViewById(vipIds[i])));
            assertEquals("html/" + vip[i] + ".html", open(my.findViewById(myIds[i])));
        }
    }

    @Test
    public void pageBridgeNavigates() throws Exception {
        MainActivity m = main();
        View p4 = page(m, "科四");
        open(p4.findViewById(R.id.do_exa));
        JSCallbackAction bridge = Support.bridge();
        Dialog page = ShadowDialog.getLatestDialog();
        // go(16) starts no activity, while go(12) starts ExamActivity with subject 4, group 12 and
        // groupType 0.
        bridge.go(16);
        assertNull(shadowOf(app).getNextStartedActivity());
        bridge.go(12);
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(4, it.getIntExtra("subject", 0));
        assertEquals(12, it.getIntExtra("group", 0));
        assertEquals(0, it.getIntExtra("groupType", -1));

        // goHtml loads the given asset path into the dialog that is already open.
        bridge.goHtml("/html/About_Us.html");
        Support.settle(100);
        assertEquals("file:///android_asset/html/About_Us.html", Support.url(page));
        // With back history goback steps the WebView back and keeps the dialog; without history it
        // closes the dialog.
        shadowOf(Support.webView(page)).setCanGoBack(true);
        bridge.goback();
        Support.settle(100);
        assertTrue(page.isShowing());
        assertEquals(1, shadowOf(Support.webView(page)).getGoBackInvocations());
        shadowOf(Support.webView(page)).setCanGoBack(false);
        bridge.goback();
        Support.settle(100);
        assertFalse(page.isShowing());
        // close and closeWebView each dismiss a freshly reopened page.
        open(p4.findViewById(R.id.do_exa));
        bridge.close();
        assertFalse(page.isShowing());
        open(p4.findViewById(R.id.do_exa));
        bridge.closeWebView();
        assertFalse(page.isShowing());

        open(p4.findViewById(R.id.do_exa));
        // go(20) dismisses the page and starts MainActivity, and go(21) opens the login page.
        bridge.go(20);
        Support.settle(100);
        assertFalse(page.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bridge.go(21);
        assertEquals("file:///android_asset/html/login_admin.html", Support.url(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void receiversStoreAndCount() {
        MainActivity m = main();
        // Each extra is stored in ConfigWrapper under its own key.
        app.sendBroadcast(new Intent("com.renlalio.exam.action_has_downloading_task").putExtra("HAS_DOWNLOADING_TASK", true));
        app.sendBroadcast(new Intent("com.renlalio.exam.ACTION_DOWNLOAD_FOLDER_CHANGED").putExtra("key_down_root", "/sdcard/dl"));
        app.sendBroadcast(new Intent("com.renlalio.exam.action_add_download_statistics").putExtra("DOWNLOAD_FILENAME", "a.MP4"));
        // Counter a23 rises for both downloads, reaching 2, while a27 rises only for the .MP4
        // file.
        app.sendBroadcast(new Intent("com.renlalio.exam.action_add_download_statistics").putExtra("DOWNLOAD_FILENAME", "b.xyz"));
        Support.settle(100);
        assertTrue(ConfigWrapper.get("HAS_DOWNLOADING_TASK", false));
        assertEquals("/sdcard/dl", ConfigWrapper.get("key_down_root", ""));
        assertEquals(1, app.getSharedPreferences("statistics", 0).getInt("a27", 0));
        assertEquals(2, app.getSharedPreferences("statistics", 0).getInt("a23", 0));

        InputMethodManager imm = m.getSystemService(InputMethodManager.class);
        // HIDE_IM sent through notifyChanged must hide a soft keyboard shown on the root view.
        imm.showSoftInput(m.findViewById(R.id.root), 0);
        m.notifyChanged("HIDE_IM", true);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
