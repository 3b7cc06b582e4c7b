/*
 * Base list adapter that keeps its items in one list and pairs each change with the matching
 * notify call. Whole-list changes use notifyDataSetChanged, and single positions use the item
 * changed, inserted or removed notifications. ViewHolder narrows the base holder type to this
 * adapter.
 */
package com.obteza.applocker.common;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 数据列表 Adapter 基类
 */
public abstract class MyAdapter<T> extends BaseAdapter<MyAdapter<T>.ViewHolder> {

    /** 列表数据 */
    private List<T> dataSet = new ArrayList<>();

    public MyAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public void setData(List<T> data) {
        // The given list is kept rather than copied, so the caller's list and this adapter share
        // items; null becomes a new empty list.
        dataSet = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataSet;
    }

    public void addData(List<T> data) {
        // Null or empty input is ignored, with no refresh.
        if (data != null && !data.isEmpty()) {
            dataSet.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        dataSet.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // A position outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
        return dataSet.get(position);
    }

    public void setItem(int position, T item) {
        dataSet.set(position, item);
        notifyItemChanged(position);
    }

    public void addItem(T item) {
        addItem(dataSet.size(), item);
    }

    public void addItem(int position, T item) {
        // The position may equal the size to append, which is how addItem(item) uses it.
        dataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(T item) {
        // Removes only the first item equal by equals, and ignores an absent one. With an Integer
        // item type, passing an int picks the position overload instead.
        int index = dataSet.indexOf(item);
        if (index != -1) {
            removeItem(index);
        }
    }

    public void removeItem(int position) {
        dataSet.remove(position);
        notifyItemRemoved(position);
    }

    public abstract class ViewHolder extends BaseAdapter<MyAdapter<T>.ViewHolder>.ViewHolder {

        public ViewHolder(int layoutId) {
            super(layoutId);
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
