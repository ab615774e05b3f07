/*
 * Backs a selectable list of static-data entries in which Function and Sector entries act as
 * header rows and all other entries are selectable rows, tinted from a shared set of selected ids.
 * getView and getItemViewType both classify an entry with isHeader, so a recycled view has the
 * layout of its own type. Filtering runs through the inner StaticDataFilter. It snapshots the full
 * list on its first pass and keeps only the selectable entries whose name, or one of whose words,
 * starts with the typed text. It then regroups them under their parent headers before publishing.
 * An empty constraint restores the snapshot and drops it, so the next search snapshots afresh.
 */
package com.zalnorex.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.database.staticdata.StaticData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Used for discipline and industry selection
 * 
 * 
 */
public class MultiSelectAdapter extends FilterableArrayAdapter<StaticData> {

    /**
     * Ids of the selected entries; the reference passed in is kept rather than copied, so changes
     * the caller makes to that set show on the next getView.
     */
    private HashSet<Integer> mSelectedItems;
    private StaticDataFilter mFilter;
    /**
     * Full list captured by the filter on its first pass; null whenever no search is active,
     * because an empty constraint clears it.
     */
    private List<StaticData> mOriginalValues;
    private int mPrimaryColor;
    private int mPrimarySelectedColor;
    /**
     * Chooses where addHeaders looks up parent rows: functions when true, sectors when false.
     */
    private boolean mIsDiscipline;

    public MultiSelectAdapter(Context context, HashSet<Integer> selectedItems,
            List<StaticData> items, boolean isDiscipline) {
        super(context, 0, items);
        Resources r = context.getResources();
        // Text colour of an unselected row; the inverse colour below is for selected rows, which
        // sit on the gradient background.
        mPrimaryColor = r.getColor(R.color.primary_text);
        mPrimarySelectedColor = r.getColor(R.color.primary_text_inverse);
        mSelectedItems = selectedItems;
        mIsDiscipline = isDiscipline;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaticData data = getItem(position);
        // Selection is tested by id, not by position, so it holds across filtering and regrouping.
        boolean isSelected = mSelectedItems.contains(data.getId());
        boolean isHeader = isHeader(data);
        // A view is inflated only when none is recycled; because getItemViewType gives headers and
        // rows separate types, a recycled view is a TextView for a header and a FrameLayout for a
        // row.
        if (convertView == null) {
            if (isHeader) {
                convertView = getInflater().inflate(R.layout.header_row, parent, false);
            } else {
                convertView = getInflater().inflate(R.layout.multi_select_item_layout, parent, false);
            }
        }

        // Regular rows show the name as stored, and a header row shows it upper-cased.
        if (!isHeader) {
            setSelectedState(convertView, isSelected);
            TextView tv = (TextView) ((FrameLayout) convertView).getChildAt(0);
            tv.setText(isHeader ? data.getName().toUpperCase() : data.getName());
        } else {
            TextView headerText = (TextView) convertView;
            headerText.setText(isHeader ? data.getName().toUpperCase() : data.getName());
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 0 for header row, 1 for regular row
     * 
     */
    @Override
    public int getItemViewType(int position) {
        StaticData item = getItem(position);
        return isHeader(item) ? 0 : 1;
    }

    private boolean isHeader(StaticData item) {
        // Function and Sector entries are the parents of Discipline and Industry entries, so they
        // render as headers and are skipped by the filter's matching.
        return item instanceof Function || item instanceof Sector;
    }
    
    public boolean isHeader(int pos) {
        return isHeader(getItem(pos));
    }

    public void setSelectedItems(HashSet<Integer> selectedItems) {
        mSelectedItems = selectedItems;
    }

    /**
     * Public so a caller can restyle a visible row directly without rebinding it; views that are
     * not FrameLayouts, such as header rows, are left untouched.
     */
    public void setSelectedState(View container, boolean isSelected) {
        if (container instanceof FrameLayout) {
            TextView tv = (TextView) ((FrameLayout) container).getChildAt(0);
            tv.setTextColor(isSelected ? mPrimarySelectedColor : mPrimaryColor);
            int rightDrawable = isSelected ? R.drawable.ic_action_accept_light : 0;
            // Passing 0 clears the check mark when a recycled row is no longer selected.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawable, 0);

            container.setBackgroundResource(isSelected ? R.drawable.blue_gradient
                    : R.drawable.white_state_item_bg);
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused, so the snapshot and uniqueParentIds carry across searches.
        if (mFilter == null) {
            mFilter = new StaticDataFilter();
        }
        return mFilter;
    }

    public class StaticDataFilter extends Filter {
        private HashSet<Integer> uniqueParentIds = new HashSet<Integer>();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Ids left over from an earlier pass would bring back headers for groups that no
            // longer match.
            uniqueParentIds.clear();

            if (mOriginalValues == null) {
                mOriginalValues = cloneAll();
            }

            // The trimmed text only decides whether the constraint is empty; matching below uses
            // the untrimmed, lower-cased text.
            String testPrefix = prefix.toString().trim();

            if (TextUtils.isEmpty(testPrefix)) {
                ArrayList<StaticData> list = new ArrayList<StaticData>(mOriginalValues);
                // Dropping the snapshot means the next non-empty search clones the list shown at
                // that time, which is this full list.
                mOriginalValues = null;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<StaticData> values = new ArrayList<StaticData>(mOriginalValues);
                final int count = values.size();
                final List<StaticData> newValues = new ArrayList<StaticData>();

                for (int i = 0; i < count; i++) {
                    final StaticData value = values.get(i);
                    if (!isHeader(value)) {
                        boolean add = false;
                        final String valueText = value.getName().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            add = true;
                        } else {
                            // Only allow matches that start on a word boundary
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    add = true;
                                    break;
                                }
                            }
                        }

                        if (add) {
                            newValues.add(value);
                            // Entries with no Sector or Function parent give -1 and get no header.
                            Integer id = getParentId(value);
                            if (id != -1) {
                                uniqueParentIds.add(id);
                            }
                        }
                    }
                }

                // Counts matched entries only, not the headers added below; publishResults uses
                // this count to choose between a change and an invalidation.
                results.count = newValues.size();
                // Headers are added here, on the filter's thread, from this pass's own parent ids.
                results.values = addHeaders(newValues);
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            if (results.values != null) {
                // An empty or null constraint shows the list flat, as captured; any other
                // constraint comes grouped under headers by performFiltering.
                set((List<StaticData>) results.values);

                // Zero means the search matched no entry, so the list is invalidated rather than
                // changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Builds the grouped list by taking each recorded parent id, adding that parent row from
         * the cache, then adding every entry with that parent, and removing each of those entries
         * from originalList. For example, D1 and D3 under function 5 and D2 under function 7 give
         * [F5, D1, D3, F7, D2]. The groups come in the HashSet's iteration order, not in input
         * order.
         */
        public List<StaticData> addHeaders(List<StaticData> originalList) {
            List<StaticData> finalList = new ArrayList<StaticData>();
            // The loop walks this copy, so removing entries from originalList does not disturb the
            // iteration.
            List<StaticData> orig = new ArrayList<StaticData>(originalList);

            for (Integer parentId : uniqueParentIds) {
                StaticData parent;
                if (mIsDiscipline) {
                    parent = StaticDataMemoryCache.getFunction(parentId);
                } else {
                    parent = StaticDataMemoryCache.getSector(parentId);
                }

                finalList.add(parent);
                boolean hasChild = false;
                for (StaticData value : orig) {
                    Integer pId = getParentId(value);
                    // Compares int values because both sides are boxed Integers.
                    if (pId.intValue() == parentId.intValue() && pId.intValue() != -1) {
                        originalList.remove(value);
                        finalList.add(value);
                        hasChild = true;
                    }
                }
                // A parent with no matching child is taken back out.
                if (!hasChild) {
                    finalList.remove(parent);
                }
            }

            uniqueParentIds.clear();

            return finalList;
        }

        /**
         * Returns the id of an Industry's sector or of a Discipline's function, and -1 for any
         * other entry, headers included.
         */
        public Integer getParentId(StaticData value) {
            return (value instanceof Industry) ? ((Industry) value).getParentSector().getId()
                    : (value instanceof Discipline) ? ((Discipline) value).getParentFunction()
                            .getId() : -1;
        }
    }
}
