/*
 * Adapts a list to RecyclerView by row kind: a subclass registers a layout id per type in
 * initLayouts, getItemViewType reads the type from items that implement MultiItem,
 * onCreateViewHolder inflates that type's layout, and convert fills the row. The list passed in is
 * kept as the same object, so changes made through getData() show only after the caller notifies
 * the adapter.
 */
package com.galmenix.android.sdk.uikit.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: each item's type (MultiItem) picks the row layout
 * registered for it in initLayouts; convert binds a row.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<T> mData;
    private final SparseIntArray mLayouts = new SparseIntArray();

    public interface MultiItem {
        int getItemType();
    }

    public BaseAdapter(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        // initLayouts runs inside this constructor, before a subclass's own field initializers, so
        // an override should only call addItemType.
        initLayouts();
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    protected void initLayouts() {
    }

    protected void addItemType(int type, int layoutId) {
        mLayouts.put(type, layoutId);
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Items that do not implement MultiItem all report type 0, so a list of them needs
        // addItemType(0, layout).
        return item instanceof MultiItem ? ((MultiItem) item).getItemType() : 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(mLayouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
