package com.renlalio.exam.usercenter;

import android.content.ContentValues;
import android.content.Intent;
import android.util.SparseArray;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.i.ISqliteDbCallback;
import com.renlalio.exam.i.ISqliteDbCallback.UDNID;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.utils.ConfigWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's data: the stored login and current subject (kept in ConfigWrapper), and per subject its
 * topics, lessons and exam packages from the bundled database.
 */
public class UserDataManager {
    public static final Integer[] idx_subject = {1, 4};
    public static final String[] num_cn = {"一", "二", "三", "四"};

    private static final String KEY_SUBJECT = "cur_subject";
    private static final String KEY_LOGIN = "login";

    private static ContentValues sLogin = new ContentValues();
    private static final SparseArray<UserDataManager> sInstances = new SparseArray<>();

    private final int mSubject;
    private List<ContentValues> mTopic;
    private final List<ContentValues> mVideo = new ArrayList<>();
    private final List<ISqliteDbCallback> mListeners = new ArrayList<>();
    private SparseArray<ContentValues> mLastExam;
    private List<ContentValues> mHistory;
    private int mCurGroup = -1;

    private UserDataManager(int subject) {
        mSubject = subject;
    }

    public static synchronized UserDataManager getInstance(int subject) {
        UserDataManager m = sInstances.get(subject);
        if (m == null) {
            m = new UserDataManager(subject);
            sInstances.put(subject, m);
        }
        return m;
    }

    // ---- login and current subject ----

    public static int getCurSubject() {
        return ConfigWrapper.get(KEY_SUBJECT, 1);
    }

    public static void setCurSubject(int subject) {
        ConfigWrapper.put(KEY_SUBJECT, subject);
        ConfigWrapper.commit();
        JuziApp.getInstance().sendBroadcast(new Intent("com.renlalio.exam.switch_subject"));
    }

    public static void initData() {
        sLogin = ContentValueByJson(ConfigWrapper.get(KEY_LOGIN, "{}"));
    }

    public static ContentValues getLogin() {
        return sLogin;
    }

    public static boolean isLogin() {
        return !getContentValue(sLogin, "token", "").isEmpty();
    }

    /** Replaces the login with the reply's fields (its data object when it has one); null clears it. */
    public static void saveAuth(String json, boolean notify) {
        ContentValues v = new ContentValues();
        if (json != null) {
            JSONObject data = getJsObject(json, "data", null);
            v = ContentValueByJson(data != null ? data.toString() : json);
        }
        sLogin = v;
        ConfigWrapper.put(KEY_LOGIN, JsonContentValue(v));
        ConfigWrapper.commit();
        if (notify)
            JuziApp.getInstance().sendBroadcast(new Intent("com.renlalio.exam.auth_complete"));
    }

    // ---- JSON and ContentValues helpers ----

    /** The value typed by the default (Integer, Double, String, JSONObject; null means JSONObject). */
    @SuppressWarnings("unchecked")
    public static <T> T getJsObject(JSONObject json, String key, T def) {
        if (json == null || json.isNull(key))
            return def;
        try {
            if (def instanceof Integer) return (T) Integer.valueOf(json.getInt(key));
            if (def instanceof Double) return (T) Double.valueOf(json.getDouble(key));
            if (def instanceof String) return (T) json.getString(key);
            if (def == null) return (T) json.optJSONObject(key);
            return (T) json.getJSONObject(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static <T> T getJsObject(String json, String key, T def) {
        try {
            return getJsObject(new JSONObject(json), key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** The value typed by the default (Integer, Double, String); a missing or unreadable value gives it. */
    @SuppressWarnings("unchecked")
    public static <T> T getContentValue(ContentValues values, String key, T def) {
        Object o = (values == null) ? null : values.get(key);
        if (o == null)
            return def;
        if (def instanceof Integer) o = values.getAsInteger(key);
        else if (def instanceof Double) o = values.getAsDouble(key);
        else if (def instanceof String) o = o.toString();
        return (o == null) ? def : (T) o;
    }

    private static JSONObject toJson(ContentValues values) {
        JSONObject o = new JSONObject();
        try {
            for (String k : values.keySet()) {
                Object v = values.get(k);
                o.put(k, v == null ? JSONObject.NULL : v);
            }
        } catch (Exception e) {
        }
        return o;
    }

    public static String JsonContentValue(ContentValues values) {
        return toJson(values).toString();
    }

    public static String JsonContentValue(List<ContentValues> list) {
        JSONArray a = new JSONArray();
        for (ContentValues v : list)
            a.put(toJson(v));
        return a.toString();
    }

    /** A JSON object's fields as ContentValues (nested objects and arrays as their JSON text). */
    public static ContentValues ContentValueByJson(String json) {
        ContentValues cv = new ContentValues();
        try {
            JSONObject o = new JSONObject(json);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = o.get(k);
                if (v == JSONObject.NULL) cv.putNull(k);
                else if (v instanceof JSONObject || v instanceof JSONArray) cv.put(k, v.toString());
                else cv.putObject(k, v);
            }
        } catch (Exception e) {
        }
        return cv;
    }

    // ---- per subject ----

    /** All topics of the subject, in id order. */
    public synchronized List<ContentValues> getTopic() {
        if (mTopic == null)
            mTopic = SqliteDbManager.getInstance().query("SELECT * FROM TOPIC WHERE subject=? ORDER BY id", String.valueOf(mSubject));
        return mTopic;
    }

    /** The topic at position idx of getTopic(). */
    public ContentValues getTopic(int idx) {
        return getTopic().get(idx);
    }

    public String getIds() {
        JSONArray a = new JSONArray();
        for (ContentValues t : getTopic())
            a.put(t.getAsInteger("id"));
        return a.toString();
    }

    /** Toggles and stores the favourite flag of the topic at position idx; returns the new state. */
    public boolean updateFav(int idx) {
        ContentValues t = getTopic(idx);
        int fav = getContentValue(t, "is_fav", 0) == 0 ? 1 : 0;
        t.put("is_fav", fav);
        ContentValues v = new ContentValues();
        v.put("is_fav", fav);
        SqliteDbManager.getInstance().update("TOPIC", v, "id=?", new String[]{t.getAsString("id")});
        return fav == 1;
    }

    /** The cached lesson list of a subject; 0 means this instance's subject. */
    public List<ContentValues> getVideo(int subject) {
        if (subject != 0 && subject != mSubject)
            return getInstance(subject).getVideo(0);
        return mVideo;
    }

    /** Loads the lesson list on the IO handler and reports it to every listener on the UI thread. */
    public void regListener(final UDNID id, ISqliteDbCallback callback) {
        if (!mListeners.contains(callback))
            mListeners.add(callback);
        ThreadManager.postTaskToIOHandler(new Runnable() {
            @Override
            public void run() {
                final List<ContentValues> rs = SqliteDbManager.getInstance().query("SELECT * FROM VIDEO WHERE subject=? ORDER BY id", String.valueOf(mSubject));
                ThreadManager.postTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        mVideo.clear();
                        mVideo.addAll(rs);
                        for (ISqliteDbCallback l : new ArrayList<>(mListeners))
                            l.notifyQueryResult(id, mVideo);
                    }
                });
            }
        });
    }

    private synchronized void loadPackages() {
        if (mHistory != null)
            return;
        mLastExam = new SparseArray<>();
        mHistory = new ArrayList<>();
        for (ContentValues v : SqliteDbManager.getInstance().query("SELECT * FROM EXAM_PACKAGE WHERE subject=? ORDER BY id", String.valueOf(mSubject))) {
            mLastExam.put(v.getAsInteger("group_id"), v);
            if (getContentValue(v, "is_finish", 0) == 1)
                mHistory.add(0, v);
        }
    }

    /** Group id to the latest exam package of that group. */
    public SparseArray<ContentValues> getLastExam() {
        loadPackages();
        return mLastExam;
    }

    /** Finished packages, newest first. */
    public List<ContentValues> getHistory() {
        loadPackages();
        return mHistory;
    }

    public ContentValues getHistoryStat() {
        String s = String.valueOf(mSubject);
        return SqliteDbManager.getInstance().query("SELECT (SELECT COUNT(*) FROM TOPIC WHERE subject=?) AS total,"
                + " IFNULL(SUM(succ_num),0) AS succ_num, IFNULL(SUM(fail_num),0) AS fail_num FROM EXAM_PACKAGE WHERE subject=?", s, s).get(0);
    }

    /** Stores the package (insert without id, update with one) and makes it its group's current one. */
    public boolean resumeExam(ContentValues values) {
        SqliteDbManager db = SqliteDbManager.getInstance();
        values.put("subject", mSubject);
        Integer id = values.getAsInteger("id");
        if (id == null) {
            long r = db.insert("EXAM_PACKAGE", values);
            if (r < 0)
                return false;
            id = (int) r;
        } else if (db.update("EXAM_PACKAGE", values, "id=?", new String[]{String.valueOf(id)}) < 1) {
            return false;
        }
        ContentValues v = db.query("SELECT * FROM EXAM_PACKAGE WHERE id=?", String.valueOf(id)).get(0);
        mCurGroup = v.getAsInteger("group_id");
        getLastExam().put(mCurGroup, v);
        return true;
    }

    /** Drops the group's unfinished package and makes the group the current one. */
    public boolean reSetTest(int group) {
        String[] args = {String.valueOf(mSubject), String.valueOf(group)};
        SqliteDbManager.getInstance().delete("EXAM_PACKAGE", "subject=? AND group_id=? AND is_finish=0", args);
        ContentValues v = getLastExam().get(group);
        if (v != null && getContentValue(v, "is_finish", 0) == 0)
            mLastExam.remove(group);
        mCurGroup = group;
        return true;
    }

    /** The current group's package, or an empty one. */
    public ContentValues getCurStat() {
        ContentValues v = getLastExam().get(mCurGroup);
        return (v != null) ? v : new ContentValues();
    }
}
