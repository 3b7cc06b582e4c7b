/*
 * Adapts a RecyclerView adapter to a ViewPager, so that each adapter item becomes one page. A page
 * is made by asking the wrapped adapter for a holder and binding it, and the page's root view
 * serves as the ViewPager key object.
 */
package com.obteza.applocker.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

/**
 *    desc   : 把 RecyclerView 的 Adapter 用作 ViewPager 的 Adapter，每个条目是一页
 */
public final class RecyclerPagerAdapter extends PagerAdapter {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @SuppressWarnings("unchecked")
    public RecyclerPagerAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // The unchecked cast lets createViewHolder and bindViewHolder be called with a plain
        // ViewHolder; the wrapped adapter's own holder type is not checked.
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    @Override
    public int getCount() {
        return adapter.getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh holder is created and bound for every page; nothing is recycled between pages.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(container, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the very itemView it added to
        // the container.
        return view == object;
    }
}
