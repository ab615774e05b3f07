package com.zalnorex.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up list anchored to a job row's overflow button. Entries are added as a title string and an
 * icon; a clicked entry's id is its title's string resource id. Subclasses handle the clicks in
 * onItemClick. The OnPopupStateListener hears when the pop-up is shown and when it is dismissed.
 */
public abstract class OverflowPopupMenu extends ListPopupWindow implements AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    public interface OnPopupStateListener {
        void onStateChanged(View anchor, boolean showing);
    }

    private final Context mContext;
    private final View mAnchor;
    /**
     * Each entry is {title string resource, icon drawable resource}, in the order added.
     */
    private final List<int[]> mEntries = new ArrayList<int[]>();
    private final EntryAdapter mAdapter = new EntryAdapter();
    private OnPopupStateListener mOnPopupStateListener;

    public OverflowPopupMenu(Context context, View anchor) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        setAnchorView(anchor);
        // Modal, so the pop-up takes focus while it shows.
        setModal(true);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnDismissListener(this);
    }

    public void setOnPopupStateListener(OnPopupStateListener listener) {
        mOnPopupStateListener = listener;
    }

    /**
     * Adds an entry; returns this menu so that adds can be chained.
     */
    public OverflowPopupMenu add(int titleResId, int iconResId) {
        mEntries.add(new int[] {titleResId, iconResId});
        // Tells the list, so entries added while the pop-up shows appear.
        mAdapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void show() {
        // Measured before super.show, which lays the pop-up out at that width; entries added while
        // it shows are not remeasured.
        setContentWidth(measureContentWidth());
        super.show();
        // The listener hears of showing only after super.show returns.
        if (mOnPopupStateListener != null) {
            mOnPopupStateListener.onStateChanged(mAnchor, true);
        }
    }

    @Override
    public void onDismiss() {
        // Runs for every dismissal, whatever caused it, so a listener told of showing is always
        // told of hiding.
        if (mOnPopupStateListener != null) {
            mOnPopupStateListener.onStateChanged(mAnchor, false);
        }
    }

    /**
     * The widest entry, so that the pop-up is not squeezed to the small anchor's width.
     */
    private int measureContentWidth() {
        // A throwaway parent gives the inflated rows layout params to measure against.
        FrameLayout measureParent = new FrameLayout(mContext);
        int width = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View entry = mAdapter.getView(i, null, measureParent);
            // UNSPECIFIED lets each row take its natural width, text plus icon and padding.
            entry.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, entry.getMeasuredWidth());
        }
        return width;
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position)[0];
        }

        @Override
        public long getItemId(int position) {
            // The title resource doubles as the id, so onItemClick's id names the chosen entry
            // whatever its position.
            return mEntries.get(position)[0];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView entry = (TextView) convertView;
            if (entry == null) {
                entry = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
                // The gap between icon and text matches the row's left padding.
                entry.setCompoundDrawablePadding(entry.getPaddingLeft());
            }
            entry.setText(mEntries.get(position)[0]);
            // Icon on the left; an icon id of 0 shows no icon.
            entry.setCompoundDrawablesWithIntrinsicBounds(mEntries.get(position)[1], 0, 0, 0);
            return entry;
        }
    }
}
