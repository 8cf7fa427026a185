/*
 * Builds a CommonListDialog on a bare activity and checks the rows its adapter makes, item taps
 * and item replacement. row() asks the adapter for a fresh view with nothing to reuse, so each
 * check sees the current items and settings.
 */
package com.renlalio.exam.common.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.renlalio.exam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonListDialogTest {

    private static CommonListRow10 row(ListView lv, int i) {
        return (CommonListRow10) lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void rowsAndTaps() {
        CommonListDialog d = new CommonListDialog(Robolectric.setupActivity(Activity.class), "选择");
        d.setSingleLine(true);
        d.setEllipsize(TextUtils.TruncateAt.END);
        d.setItems(new String[]{"甲", "乙"});
        d.show();
        ListView lv = d.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        CommonListRow10 r = row(lv, 1);
        assertEquals("乙", r.getTitleView().getText().toString());
        assertEquals(View.GONE, r.getImageIcon().getVisibility());
        assertEquals(View.GONE, r.getImageRight().getVisibility());
        // setSingleLine(true) and setEllipsize reach each row title as one line cut at the end.
        assertEquals(1, r.getTitleView().getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, r.getTitleView().getEllipsize());

        // A tap before any listener is set must pass quietly; after setOnItemClickListener the
        // same tap reports position 1.
        lv.performItemClick(r, 1, 1);
        int[] got = {-1};
        d.setOnItemClickListener((parent, view, position, id) -> got[0] = position);
        lv.performItemClick(r, 1, 1);
        assertEquals(1, got[0]);

        // Items with an icon array show that drawable in the left icon while the right image stays
        // hidden, and setItems(null) empties the list.
        d.setItems(new String[]{"丙"}, new int[]{R.drawable.pay_radio});
        r = row(lv, 0);
        assertEquals("丙", r.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, r.getImageIcon().getVisibility());
        assertEquals(R.drawable.pay_radio, shadowOf(r.getImageIcon().getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, r.getImageRight().getVisibility());

        d.setItems(null);
        assertEquals(0, lv.getAdapter().getCount());
    }
}
