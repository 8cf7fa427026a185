/*
 * Unit-checks static helpers of UserDataManager. getJsObject and getContentValue return a value of
 * the default's type, converting strings and numbers where they can. They fall back to the default
 * on missing, null, unparsable or mismatched input. saveAuth replaces or clears the whole login,
 * and setCurSubject keeps the subject across a preference reload and broadcasts switch_subject.
 */
package com.renlalio.exam.usercenter;

import static com.renlalio.exam.usercenter.UserDataManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.utils.ConfigWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {

    @Test
    public void valuesAreTypedByTheirDefault() throws Exception {
        // n is a numeric string and s a number, so conversion is tried in both directions.
        String json = "{\"n\":\"7\",\"d\":2.5,\"s\":12,\"o\":{\"a\":1},\"z\":null}";
        assertEquals(Integer.valueOf(7), getJsObject(json, "n", 0));
        assertEquals(Double.valueOf(2.5), getJsObject(json, "d", 0.0));
        assertEquals("12", getJsObject(json, "s", ""));
        assertEquals(1, getJsObject(new JSONObject(json), "o", new JSONObject()).getInt("a"));
        assertEquals(1, ((JSONObject) getJsObject(json, "o", null)).getInt("a"));
        // A missing key, a JSON null, broken JSON, a null string and an object asked for as an
        // Integer all yield the default.
        assertEquals(Integer.valueOf(3), getJsObject(json, "missing", 3));
        assertEquals(Integer.valueOf(3), getJsObject(json, "z", 3));
        assertEquals("x", getJsObject("{bad", "s", "x"));
        assertEquals("x", getJsObject((String) null, "s", "x"));
        assertEquals(Integer.valueOf(4), getJsObject(json, "o", 4));

        ContentValues v = new ContentValues();
        v.put("i", "12");
        v.put("d", 3);
        v.put("s", 5);
        v.put("b", "abc");
        v.putNull("z");
        assertEquals(Integer.valueOf(12), getContentValue(v, "i", 0));
        assertEquals(Double.valueOf(3.0), getContentValue(v, "d", 0.0));
        assertEquals("5", getContentValue(v, "s", ""));
        // The text abc cannot become an integer, so the default 9 comes back.
        assertEquals(Integer.valueOf(9), getContentValue(v, "b", 9));
        assertEquals(Integer.valueOf(9), getContentValue(v, "z", 9));
        assertEquals(Integer.valueOf(9), getContentValue(v, "missing", 9));
        assertEquals(Integer.valueOf(9), getContentValue(null, "i", 9));
    }

    @Test
    public void loginIsReplacedAndCleared() {
        saveAuth("{\"token\":\"a\",\"nick\":\"n\",\"k1_expire\":\"2030-01-01\"}", false);
        assertTrue(isLogin());
        // A status/data reply is unwrapped, and fields of the previous login such as nick do not
        // survive the replacement.
        saveAuth("{\"status\":200,\"data\":{\"token\":\"b\"}}", false);
        assertEquals("b", getLogin().getAsString("token"));
        assertNull(getLogin().get("nick"));
        saveAuth(null, false);
        // Reloading after the clear shows that the empty login is what was kept.
        initData();
        assertFalse(isLogin());
        assertEquals(0, getLogin().size());
    }

    @Test
    public void switchingSubjectIsStoredAndBroadcast() {
        setCurSubject(4);
        assertEquals(4, getCurSubject());
        List<Intent> sent = shadowOf(JuziApp.getInstance()).getBroadcastIntents();
        assertEquals("com.renlalio.exam.switch_subject", sent.get(sent.size() - 1).getAction());
        // Re-reading the preferences shows the subject outlives the in-memory value.
        ConfigWrapper.initializeServicePref(JuziApp.getInstance());
        assertEquals(4, getCurSubject());
    }
}
