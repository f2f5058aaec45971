package com.melvafen.pack0.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter that caches child views in a SparseArray stored as the row's tag and routes child
 * clicks with the row position.
 */
public abstract class GenericAdapter extends BaseAdapter {

    public static boolean busy = false;

    private final ArrayList<?> dataStructureList;

    /**
     * The list is held by reference and must be non-null, since getCount calls size(). Changes to
     * it show after notifyDataSetChanged.
     */
    public GenericAdapter(ArrayList<?> cmgDataStructureList) {
        this.dataStructureList = cmgDataStructureList;
    }

    @Override
    public int getCount() {
        return dataStructureList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataStructureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * this method should be called to get the required child view;
     * clicks on it are passed to onClickableviewClicked with the row position
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getClickableView(View convertView, int id, int position) {

        // The row's tag is reserved for this cache. Any other tag on the row breaks this cast.
        SparseArray<View> mSparseArray = (SparseArray<View>) convertView.getTag();
        if (mSparseArray == null) {
            mSparseArray = new SparseArray<View>();
            convertView.setTag(mSparseArray);

        }
        View childView = mSparseArray.get(id);
        // Only the first lookup per id calls findViewById; later calls reuse the cached child.
        if (childView == null) {
            childView = convertView.findViewById(id);
            mSparseArray.put(id, childView);
        }

        // The position is stored on the child and read back at click time, so recycled rows report
        // the row they now show.
        childView.setTag(position);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The child's tag must stay an Integer position for this parse to succeed.
                int clickPosition = Integer.parseInt(v.getTag().toString());

                onClickableviewClicked(v, clickPosition);

            }
        });

        return (T) childView;
    }

    /**
     * this method should be called to get the required child view
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getThisView(View convertView, int id) {

        // This shares the cache with getClickableView, so both can be mixed on one row.
        SparseArray<View> mSparseArray = (SparseArray<View>) convertView.getTag();
        if (mSparseArray == null) {
            mSparseArray = new SparseArray<View>();
            convertView.setTag(mSparseArray);

        }
        View childView = mSparseArray.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            mSparseArray.put(id, childView);
        }
        return (T) childView;
    }

    /**
     * get the invoked clickable view
     *
     * @param viewClicked  the clicked view
     * @param clickPosition the adapter-view position of the clicked view
     */
    public abstract void onClickableviewClicked(View viewClicked, int clickPosition);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

}
