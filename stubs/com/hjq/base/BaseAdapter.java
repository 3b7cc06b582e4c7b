// Stand-in for the com.hjq.base library (not served): a RecyclerView adapter with item, long and child click listeners.
package com.hjq.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final android.util.SparseArray<OnChildClickListener> childClickListeners = new android.util.SparseArray<>();

    public BaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        holder.a(position);
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** 没有设置布局管理器时提供一个，返回 null 表示不设置 */
    public RecyclerView.LayoutManager a(Context context) {
        // An adapter that does not override this leaves the RecyclerView without a layout manager,
        // so no items are laid out; the library's default gives a LinearLayoutManager.
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager layoutManager = a(context);
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Nothing here checks that the adapter is not yet attached; the library throws
     * IllegalStateException then, because holders made earlier never get a listener set later (the
     * same holds for the long and child click setters).
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public ViewHolder(int layoutId) {
            this(LayoutInflater.from(context).inflate(layoutId, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            if (itemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (itemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
            for (int i = 0; i < childClickListeners.size(); i++) {
                View child = itemView.findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
        }

        /** 绑定第 position 项的数据 */
        public abstract void a(int position);

        /** 条目的根布局 */
        public View a() {
            return itemView;
        }

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        public int getViewHolderPosition() {
            return getLayoutPosition();
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            if (position < 0) {
                return;
            }
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            OnChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onChildClick(recyclerView, view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getLayoutPosition();
            return position >= 0 && itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(recyclerView, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
