package com.renlalio.exam.i;

import android.content.ContentValues;

import java.util.List;

/**
 * Told on the UI thread when a query registered through UserDataManager.regListener has loaded.
 */
public interface ISqliteDbCallback {
    enum UDNID { VIDEO }

    void notifyQueryResult(UDNID id, List<ContentValues> result);
}
