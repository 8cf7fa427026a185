/*
 * Refreshes the signed-in user's VIP status and the lesson list for each subject from the server,
 * then publishes both to the app. run() queues one VIP request, only when logged in, and one
 * lesson request per entry of UserDataManager.idx_subject. Each reply, whether success or error,
 * calls onReady, which counts replies in ready_flag. Lesson replies write their changed columns
 * straight into the VIDEO table and collect bought lesson ids in les_ids, while VIP fields gather
 * in vip. Once every expected reply is in, onReady merges vip into the login values, marks bought
 * lessons in the cached video lists, commits config and sends the completion broadcast.
 */
package com.renlalio.exam.update;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalio.exam.JuziApp;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.ConfigWrapper;
import com.renlalio.exam.volley.CustomJsonObjectRequest;
import com.renlalio.exam.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVipTask implements Runnable {
    /**
     * Collects the k1_* and k4_* keys from the VIP reply; a key is present only when its userVip
     * block was in the reply.
     */
    private ContentValues vip = new ContentValues();
    /**
     * Ids of lessons whose isBuy was nonzero, gathered across all subject replies and read by
     * onReady.
     */
    private List<Integer> les_ids = new ArrayList<>();
    /**
     * Count of finished requests, which onReady compares with 1 plus the number of subjects.
     */
    private int ready_flag = 0;
    @Override
    public void run() {
        boolean loggedIn = UserDataManager.isLogin();
        if (loggedIn) {
            RequestManager.addRequest(new CustomJsonObjectRequest(AppEnv.URL_MYINFO, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject data = UserDataManager.getJsObject(response, "data", null);
                    // A reply without data, or without a userVip block, leaves the matching keys
                    // out of vip, so the later putAll keeps the login values already stored for
                    // them.
                    if (data != null) {
                        JSONObject uv1 = UserDataManager.getJsObject(data, "userVip1", null);
                        if (uv1 != null) {
                            vip.put("k1_expire", UserDataManager.getJsObject(uv1, "vipEndTime", ""));
                            vip.put("k1_right", UserDataManager.getJsObject(uv1, "right", 0));
                            vip.put("k1_isRefund", UserDataManager.getJsObject(uv1, "isRefund", 0));
                        }
                        JSONObject uv4 = UserDataManager.getJsObject(data, "userVip4", null);
                        if (uv4 != null) {
                            vip.put("k4_expire", UserDataManager.getJsObject(uv4, "vipEndTime", ""));
                            vip.put("k4_right", UserDataManager.getJsObject(uv4, "right", 0));
                            vip.put("k4_isRefund", UserDataManager.getJsObject(uv4, "isRefund", 0));
                        }
                    }
                    // This counts even when nothing was parsed, so an empty VIP reply still lets
                    // the completion step run.
                    onReady(1);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(getClass().getName(), getClass().getName() + "_VIP" + error.getMessage());
                    // The error path counts too, because each request must call onReady exactly
                    // once for the threshold to line up.
                    onReady(1);
                }
            }), getClass().getName()+"_VIP");
        } else {
            ready_flag++; // no VIP request to wait for
        }
        for (int subject : UserDataManager.idx_subject) {
            // Logged-in users query URL_LESSON and others query URL_OPENLESSON; each asks for page
            // 0 with size 1000, and no later page is fetched.
            String s = loggedIn? AppEnv.URL_LESSON : AppEnv.URL_OPENLESSON;
            RequestManager.addRequest(new CustomJsonObjectRequest(s+"?subjectType="+subject+"&page=0&size=1000", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        if (data!= null && data.has("records")) {
                            JSONArray records = data.getJSONArray("records");
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject r = (JSONObject)records.get(i);
                                int id = UserDataManager.getJsObject(r, "id", 0);
                                // A record with no id (read as 0) is skipped, since the update
                                // needs an id to target its row.
                                if (id != 0) {
                                    // Only fields that differ from their zero or empty default go
                                    // into v, so the update overwrites just those columns. For
                                    // example, {id:42, isBuy:1, truePrice:0.0, lessonName:"A"}
                                    // gives v = {ordered:1, title:"A"} and leaves the stored fee
                                    // as it is.
                                    ContentValues v = new ContentValues();
                                    int isBuy = UserDataManager.getJsObject(r, "isBuy", 0);
                                    if (isBuy != 0) {
                                        // ordered is only ever set to 1 here, so an unbought
                                        // lesson keeps its stored ordered value.
                                        v.put("ordered", 1);
                                        les_ids.add(id);
                                    }
                                    double fee = UserDataManager.getJsObject(r, "truePrice", 0.0);
                                    if (0.0 != fee ) {
                                        v.put("fee", fee);
                                    }
                                    String title = UserDataManager.getJsObject(r, "lessonName", "");
                                    if (!title.isEmpty()) {
                                        v.put("title", title);
                                    }
                                    String lecturer = UserDataManager.getJsObject(r, "lecturer", "");
                                    if (!lecturer.isEmpty()) {
                                        v.put("lecturer", lecturer);
                                    }
                                    if (r.has("tags")) {
                                        JSONArray tags = r.getJSONArray("tags");
                                        // The tag column holds the whole tags array as JSON text,
                                        // e.g. ["a","b"].
                                        if (tags != null && tags.length() > 0)
                                            v.put("tag", tags.toString());
                                    }
                                    int type = UserDataManager.getJsObject(r, "type", 0);
                                    if (type != 0)
                                        v.put("type", type);
                                    int subject = UserDataManager.getJsObject(r, "subjectType", 0);
                                    if (subject != 0)
                                        v.put("subject", subject);

                                    // An empty v has nothing to change, so the update is skipped.
                                    if (v.size() > 0) {
                                        SqliteDbManager.getInstance().update("VIDEO", v, "id=" + id, null);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error stops the remaining records of this subject, but rows
                        // already updated stay written and the reply is still counted below.
                        Log.e(getClass().getName(), e.getMessage());
                    }
                    onReady(1);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(getClass().getName(), getClass().getName() + "_LESSON" + error.getMessage());
                    onReady(1);
                }
            }), getClass().getName()+"_LESSON");
        }
    }

    /**
     * Counts one finished request. The body runs once the count reaches 1 plus the subject count;
     * when logged out, the pre-increment in run() lets the subject replies alone reach it.
     */
    private void onReady(int flag) {
        ready_flag++;
        // Needs one VIP reply (counted up front when logged out) plus one per subject. With the two
        // subjects, this passes on the third count.
        if (ready_flag >= 1+UserDataManager.idx_subject.length) {
            // putAll overwrites only the keys present in vip, so VIP fields missing from the reply
            // keep their old login values.
            UserDataManager.getLogin().putAll(vip);
            // The database rows were already updated per reply, and this pass brings each
            // subject's in-memory video list in line by setting ordered on entries whose id is in
            // les_ids.
            if (les_ids.size()>0) {
                for (int subject: UserDataManager.idx_subject) {
                    List<ContentValues> lc = UserDataManager.getInstance(subject).getVideo(subject);
                    for (ContentValues v : lc) {
                        int id = v.getAsInteger("id");
                        if (les_ids.indexOf(id)>=0)
                            v.put("ordered", 1);
                    }
                }
            }
            // Config is committed before the broadcast goes out.
            ConfigWrapper.commit();
            JuziApp.getInstance().sendBroadcast(new Intent("com.renlalio.exam.vip_complete"));
        }
    }
}
