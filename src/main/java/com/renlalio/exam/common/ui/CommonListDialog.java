/*
 * Shows a string array as a list inside the base dialog's center area, optionally with one icon
 * per row. Each constructor builds a ListView with a divider and an inner adapter, then hands it
 * to setCenterView. setItems swaps the arrays and notifies the adapter, which chooses a text-only
 * or an icon row for each call depending on whether an icon array is set. Item clicks arrive at
 * the dialog itself and are forwarded to the listener from setOnItemClickListener, if one is set.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renlalio.exam.R;

public class CommonListDialog extends CommonDialog implements AdapterView.OnItemClickListener {

    protected AdapterView.OnItemClickListener mItemClicklistener;

    protected ListView mListView;
    protected DialogListAdatper mAdapter;
    protected String[] mItems;
    protected int[] mItemsDrawId;

    /**
     * These settings are read only when a row is first created, so set them before the list shows
     * any rows; recycled rows keep the settings they were built with.
     */
    protected boolean mSingleLine = false;
    protected TextUtils.TruncateAt mEllipsize = null;

    public CommonListDialog(Context context) {
        super(context);
        initCenterView();
    }

    public CommonListDialog(Context context, String titleText) {
        super(context, titleText, "");
        initCenterView();
    }

    public void setSingleLine(boolean value) {
        mSingleLine = value;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        mEllipsize = ellipsize;
    }

    /**
     * Resolves the string resource first and then delegates, so the center view is built once,
     * through the two-argument constructor.
     */
    public CommonListDialog(Context context, int titleTextId) {
        this(context, context.getString(titleTextId));
    }

    protected void initCenterView() {
        mListView = new ListView(getContext());
        mListView.setDivider(getContext().getResources().getDrawable(R.color.common_grey_color1));
        mListView.setDividerHeight((int) getContext().getResources().getDimension(R.dimen.common_divider_width));
        mAdapter = new DialogListAdatper();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setCenterView(mListView);
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped silently while no listener is set.
        if (mItemClicklistener != null) {
            mItemClicklistener.onItemClick(parent, view, position, id);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClicklistener = listener;
    }

    public void setItems(String[] items) {
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The icon array is indexed by the same positions as the items, so it needs at least as many
     * entries as there are items. The one-argument setItems leaves a set icon array in place, so
     * the list keeps the icon layout.
     */
    public void setItems(String[] items, int[] itemsDrawId) {
        mItems = items;
        mItemsDrawId = itemsDrawId;
        mAdapter.notifyDataSetChanged();
    }

    protected View getListRowView(int position, View convertView, ViewGroup parent) {
        CommonListRow10 row = null;
        // Only a newly created row is configured. A recycled convertView is cast to
        // CommonListRow10, which holds because every row this adapter returns is built here.
        if(convertView == null) {
            row = new CommonListRow10(getContext());
            row.setClickable(false);
            row.getImageIcon().setVisibility(View.GONE);
            row.getImageRight().setVisibility(View.GONE);
            row.getTitleView().setSingleLine(mSingleLine);
            if (mEllipsize != null) {
                row.getTitleView().setEllipsize(mEllipsize);
            }
        } else {
            row = (CommonListRow10) convertView;
        }
        if (row != null) {
            row.setTitleText(mItems[position]);
        }
        return row;
    }

    protected View getListImageRowView(int position, View convertView, ViewGroup parent) {
        CommonListRow10 row = null;
        if(convertView == null) {
            row = new CommonListRow10(getContext());
            row.setClickable(false);
            // Padding is zeroed only for icon rows; text-only rows keep the row's default padding.
            row.setRowPadding(0, 0, 0, 0);
            row.getImageIcon().setVisibility(View.VISIBLE);
            row.getImageRight().setVisibility(View.GONE);
            row.getTitleView().setSingleLine(mSingleLine);
            if (mEllipsize != null) {
                row.getTitleView().setEllipsize(mEllipsize);
            }
        } else {
            row = (CommonListRow10) convertView;
        }
        if (row != null) {
            row.setImageIcon(mItemsDrawId[position]);
            row.setTitleText(mItems[position]);
        }
        return row;
    }

    class DialogListAdatper extends BaseAdapter {
        @Override
        public int getCount() {
            // A null item array counts as empty, so the list shows no rows until setItems is
            // called.
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems == null ? null : mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout is chosen from the icon array alone, and both paths index the items by
            // position.
            if (mItemsDrawId != null) {
                return getListImageRowView(position, convertView, parent);
            } else {
                return getListRowView(position, convertView, parent);
            }
        }
    }
}
